/*
 * Holds the default server address used when no base URL is saved.
 */
package com.melririo.android;

public class AppConfig {
    public static String baseUrl = "https://tester.sample-portal.example";

}
