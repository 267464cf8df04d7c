// Stand-in of the platform's metadata cache: an entity's metadata is its row in bos_formmeta.
package kd.bos.entity;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = DB.query(DBRoute.of("meta"), "SELECT mainorg, dbroutekey FROM bos_formmeta WHERE number = ?",
                new Object[] {number}, rs -> rs.next() ? new MainEntityType(number, rs.getString(1), rs.getString(2)) : null);
        if (type == null) {
            throw new KDBizException("No metadata for the entity " + number);
        }
        return type;
    }
}
