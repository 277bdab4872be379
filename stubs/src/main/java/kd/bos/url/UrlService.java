/*
 * Joins the server URL and the path with no separator added.
 */
package kd.bos.url;

/**
 * Stand-in for the platform class of this name: an image path becomes a URL on the image server
 * that the host sets.
 */
public class UrlService {

    private static String imageServerUrl = "";

    public static void setImageServerUrl(String url) {
        imageServerUrl = url;
    }

    public static String getImageFullUrl(String path) {
        return imageServerUrl + path;
    }
}
