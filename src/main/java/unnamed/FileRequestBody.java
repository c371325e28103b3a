/*
 * Request body backed by a file. The length is read from File.length on each call, the media type
 * is the one given at construction, and writeTo passes a source opened on the file to the sink.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;

public class FileRequestBody extends OutgoingBody{

    public final File file;
    public final Qz mediaType;

    public FileRequestBody(Qz type, File file){
        super();
        this.mediaType = type;
        this.file = file;
    }

    @Override
    public long contentLength(){
        return this.file.length();
    }

    @Override
    public Qz contentType(){
        return this.mediaType;
    }


    @Override
    public void writeTo(BodySink sink) throws FileNotFoundException {
        OB fis = null;
        try{
            fis = GB.a(file);
            sink.write(fis);
        } finally {
            // Runs even when opening or writing throws, so the handle always reaches jA.a. It is
            // still null if GB.a failed.
            jA.a(fis);
        }
    }

}
