/*
 * Static helpers that split a slash-separated path string into its base name and its extension.
 */
package com.talvebex.voidengine.utility;

public class FilePath {
    public static String GetFilename(String pathname) {
    	int leftIndex = pathname.lastIndexOf("/") + 1;
        int rightIndex = pathname.lastIndexOf(".");
        // A dot before the last slash is not treated as an extension: "dir.d/file" gives "file",
        // as does "dir/file.txt".
        if (rightIndex < leftIndex) rightIndex = pathname.length();
        String filename = pathname.substring(leftIndex, rightIndex);
        return filename;
    }
    public static String GetExtension(String pathname) {
        // The extension includes the dot, e.g. ".txt"; returns null when there is no dot.
        return (pathname.lastIndexOf('.') == -1) ? null : pathname.substring(pathname.lastIndexOf('.'), pathname.length());
    }
    public static String GetName(String pathname) {
        // Unlike GetExtension, the pathname must contain a dot; with none, lastIndexOf gives -1
        // and substring throws.
        return pathname.substring(pathname.lastIndexOf('.'), pathname.length());
    }
}
