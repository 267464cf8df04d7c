// Stand-in of the platform's save service: inserts each object into its entity's table.
package kd.bos.servicehelper.operation;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class SaveServiceHelper {
    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            // Each object is always inserted, where the platform's save also updates objects
            // already stored.
            DB.update(DBRoute.of(object.getEntityName()), "INSERT INTO " + object.getEntityName()
                    + " (" + String.join(",", object.getValues().keySet()) + ") VALUES ("
                    + String.join(",", Collections.nCopies(object.getValues().size(), "?")) + ")",
                    object.getValues().values().toArray());
        }
    }
}
