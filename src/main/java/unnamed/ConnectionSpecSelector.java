/*
 * Walks a list of okhttp ConnectionSpec entries in order and applies the first one compatible with
 * a given SSLSocket. nextModeIndex remembers where the last choice stopped, so repeated calls on
 * one selector move on to later specs. retryPossible reports whether a compatible spec remains
 * after the chosen one. fallback is false unless a caller sets it; it is passed to the apply step
 * and shown in the error.
 */
package unnamed;

import okhttp3.ConnectionSpec;
import okhttp3.internal.Internal;
import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * 连接特定配置选择器
 *
 */
public final class ConnectionSpecSelector {

    /**
     * 支持的连接特定配置列表
     */
    public final List<ConnectionSpec> connectionSpecs;

    /**
     * 索引下标
     */
    public int nextModeIndex = 0;

    /**
     * 是否需要降级
     *
     */
    public boolean fallback;

    /**
     * 剩余配置中是否还有兼容的
     */
    public boolean retryPossible;

    public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
        this.connectionSpecs = connectionSpecs;
    }

    /**
     * 连接特定配置选择器选择并设置连接
     *
     * @param sslSocket SSL 套接字
     * @return 连接特定配置
     * @throws UnknownServiceException 未知服务异常
     */
    public ConnectionSpec selectConnectionSpec(SSLSocket sslSocket) throws UnknownServiceException {
        ConnectionSpec connectionSpec = null;
        // Example: specs [A, B, C] with A incompatible and B compatible picks B and sets
        // nextModeIndex to 2, so the next call starts at C.
        for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
            ConnectionSpec tmpConnectionSpec = connectionSpecs.get(i);
            if (tmpConnectionSpec.isCompatible(sslSocket)) {
                connectionSpec = tmpConnectionSpec;
                nextModeIndex = i + 1;
                break;
            }
        }

        // Reached when no spec from nextModeIndex to the end fits the socket, including when every
        // spec has already been used.
        if (connectionSpec == null) {
            // 没有可接受的协议
            throw new UnknownServiceException(
                    "Unable to find acceptable protocols. isFallback=" + fallback
                            + ", modes=" + connectionSpecs
                            + ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));
        }

        // 剩余配置中还有兼容的才可以重试
        boolean possible = false;
        // Only specs after the chosen one count, so retrying cannot pick the same or an earlier
        // spec.
        for (int i = nextModeIndex; i < connectionSpecs.size(); i++) {
            if (connectionSpecs.get(i).isCompatible(sslSocket)) {
                possible = true;
                break;
            }
        }
        retryPossible = possible;

        // The socket is configured through okhttp's internal apply step with the chosen spec and
        // the fallback flag before it is returned.
        Internal.instance.apply(connectionSpec, sslSocket, fallback);

        return connectionSpec;
    }
}
