/*
 * Looks up a form's display name in bos_formmeta by its number, closing the data set on every
 * path.
 */
package kd.fi.iep.dao;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FormDesignDao {
    /** The entity's name, or null when the form is unknown. */
    public static String getFormName(String number) {
        try (DataSet form = QueryServiceHelper.queryDataSet(FormDesignDao.class.getName(), "bos_formmeta", "name",
                new QFilter("number", "=", number).toArray(), null)) {
            // When several rows match, the first row's name is returned.
            return form.hasNext() ? form.next().getString("name") : null;
        }
    }
}
