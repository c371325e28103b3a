package unnamed;

import java.security.cert.X509Certificate;

/**
 * 证书过滤器
 */
public interface CertificateFilter {

    /**
     * @param certificate 要过滤的证书
     */
    X509Certificate filter(X509Certificate certificate);
}
