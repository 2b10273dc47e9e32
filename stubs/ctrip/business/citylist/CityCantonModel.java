// Stand-in for the host app's region list: a district, its id and name.
package ctrip.business.citylist;

public class CityCantonModel {
    private final String id;
    private final String name;

    public CityCantonModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getCanton() {
        return id;
    }

    public String getCantonName() {
        return name;
    }
}
