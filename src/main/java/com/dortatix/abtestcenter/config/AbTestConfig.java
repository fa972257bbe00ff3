package com.dortatix.abtestcenter.config;

public class AbTestConfig {
    public static String configUrl = "https://abtest.example/cfg";

    public static String queryTemplate = "?gzip=0" +    // fixed key
                                         "&sid=%s" +    // server id
                                         "&cid=%d" +    // channel id
                                         "&cversion=%d" +   // client version code
                                         "&local=%s" +  // country code
                                         "&utm_source=%s" + // install source
                                         "&entrance=%d" +   // entrance id
                                         "&cdays=%d" +  // install days
                                         "&isupgrade=%d" +
                                         "&aid=%s" +    // android id
                                         "&sdk_stat=%d" + // sdk status
                                         "&pkgname=%s" +    // package name
                                             "&user_from=%s" +
                                         "&sv=4";
}
