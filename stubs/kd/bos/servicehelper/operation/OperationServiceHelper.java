// Stand-in of the platform running a bill operation, kept plain: a bill found in the entity's
// table, on which the operation has not run yet, succeeds and is recorded in bos_operationrecord.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entity, Object[] ids) {
        DBRoute route = DBRoute.of(entity);
        List<Object> successIds = new ArrayList<>();
        StringBuilder message = new StringBuilder();
        for (Object id : ids) {
            boolean found = DB.query(route, "SELECT count(*) FROM " + entity + " WHERE id = ?", new Object[] {id},
                    rs -> rs.next() && rs.getInt(1) > 0);
            boolean done = DB.query(route, "SELECT count(*) FROM bos_operationrecord WHERE entity = ? AND operation = ? AND billid = ?",
                    new Object[] {entity, operationKey, id}, rs -> rs.next() && rs.getInt(1) > 0);
            if (!found || done) {
                message.append(String.format("Bill %s: %s. ", id, found ? operationKey + " has already run" : "not found"));
                continue;
            }
            DB.update(route, "INSERT INTO bos_operationrecord (entity, operation, billid) VALUES (?, ?, ?)", entity, operationKey, id);
            successIds.add(id);
        }
        return new OperationResult(successIds, message.toString().trim());
    }
}
