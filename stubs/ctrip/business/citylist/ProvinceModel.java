// Stand-in for the host app's region list: a province, its id and name.
package ctrip.business.citylist;

public class ProvinceModel {
    private final String id;
    private final String name;

    public ProvinceModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
