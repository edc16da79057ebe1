package com.h5g.ugplib.social.fb;

/**
 * Places on the Facebook Graph API.
 */
public class GraphPlace {
    /**
     * Public and mutable; FacebookMe stores these two fields as the location's id and name.
     */
    public String id;
    public String name;

    public GraphPlace(String id, String name){
        this.id = id;
        this.name = name;
    }
}
