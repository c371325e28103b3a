/*
 * An ORMLite DAO built from a connection source and an explicit table config; its iterator comes
 * straight from BaseDaoImpl.
 */
package unnamed;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.Iterator;

public final class OrmDao extends BaseDaoImpl {
    public OrmDao(ConnectionSource connectionSource, DatabaseTableConfig tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }


    @Override
    public CloseableIterator iterator() {
        // The returned iterator holds a database connection until it is closed or fully read.
        return super.iterator();
    }
}
