// Stand-in of the platform's entity type: the stand-in names each entity's table after its number.
package kd.bos.entity;

public class MainEntityType {
    private final String alias;
    private final String mainOrg;
    private final String dbRouteKey;

    public MainEntityType(String alias, String mainOrg, String dbRouteKey) {
        this.alias = alias;
        this.mainOrg = mainOrg;
        this.dbRouteKey = dbRouteKey;
    }

    public String getAlias() {
        return alias;
    }

    public String getMainOrg() {
        return mainOrg;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }
}
