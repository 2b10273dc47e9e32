// Stand-in for the host app's region list: a city, its id and name.
package ctrip.business.citylist;

public class ProvinceCityModel {
    private final String id;
    private final String name;

    public ProvinceCityModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getCityId() {
        return id;
    }

    public String getCityName() {
        return name;
    }
}
