/*
 * Lists the user groups as constants; ABTest reads their TestUserModel annotations by reflection
 * to find the default user and build the weighted random pool.
 */
package com.video.master.abtest;

public class TestUser {
    @TestUserModel(isDefaultUser = true, isTestUser = false, isUpGradeUser = false, odds = 0)
    public static final String USER_Z = "z";
    @TestUserModel(isTestUser = true, isUpGradeUser = false)
    public static final String USER_A = "a";
    @TestUserModel(isTestUser = true, isUpGradeUser = false)
    public static final String USER_B = "b";

}
