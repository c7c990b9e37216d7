package com.lorlevia.yoyostatus.paging;

public class ConfigFactory extends com.c.a.a.a_2 {

    /**
     * Each call returns a new instance; nothing is cached or shared.
     */
    public static com.c.a.a.a_2 create(){
        return new com.c.a.a.a_2();
    }
}
