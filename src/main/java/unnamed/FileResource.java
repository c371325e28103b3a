/*
 * Exposes a File as a ResourceStream. Its content type comes from the optional resolver, or from
 * the default FileTypeMap when none is set. getInputStream opens a new FileInputStream on each
 * call and rethrows any checked exception unchanged.
 */
package unnamed;

import javax.activation.FileTypeMap;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileResource implements ResourceStream {
    public File file = null;
    public FileTypeMap contentTypeResolver = null;

    public FileResource(final File file) {
        this.file = file;
    }

    @Override
    public String getContentType()
    {
        // The resolver field starts as null and can be assigned later to override the default
        // lookup.
        if (contentTypeResolver != null) {
            return contentTypeResolver.getContentType(file);
        }
        
        return FileTypeMap.getDefaultFileTypeMap().getContentType(file);
    }

    @Override
    public InputStream getInputStream() {
        try {
            return new FileInputStream(file);
        } catch (Throwable ex) {
            // The throw in front of sneakyThrow is never reached, but it tells the compiler this
            // path does not return.
            throw sneakyThrow(ex);
        }
    }

    @Override
    public String getName() {
        return file.getName();
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception object is thrown as is.
        throw (T) thrown;
    }
}
