/*
 * Feeds a stream to load on the object Session.a returns for the held session; IOException reaches
 * the caller.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class PropertiesLoader implements StreamLoader {

    public final Session session;

    public PropertiesLoader(Session session) {
        this.session = session;
    }

    @Override
    public void a(InputStream inputstream) throws IOException {
        Session.a(session).load(inputstream);
    }

}
