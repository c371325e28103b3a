/*
 * Wraps an OSS put-object callback. Failures go straight to the wrapped callback. A success is not
 * passed on here; the request, the result and the wrapped callback go to the operation's CRC64
 * check instead.
 */
package unnamed;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.InternalRequestOperation;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public class CrcCheckCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult>  {
    public final OSSCompletedCallback callback;
    public final InternalRequestOperation operation;

    public CrcCheckCallback(InternalRequestOperation operation, OSSCompletedCallback callback) {
        this.operation = operation;
        this.callback = callback;
    }


    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
        callback.onFailure(request, clientException, serviceException);
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        // The wrapped callback's onSuccess is not called here; whether and how it is reached is up
        // to checkCRC64.
        operation.checkCRC64(request, result, callback);
    }
}
