/*
 * Accepts names ending exactly in ".msg", case-sensitively, whatever the directory.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public class MsgFileFilter implements FilenameFilter{  
    @Override
    public boolean accept(File dir,String name)  
    {  
        return name.endsWith(".msg");  
    }  
}
