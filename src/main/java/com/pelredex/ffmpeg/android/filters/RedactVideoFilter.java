/*
 * A video filter that produces the ffmpeg argument "redact=" followed by the file's absolute path,
 * or an empty string when the file is null.
 */
package com.pelredex.ffmpeg.android.filters;

import java.io.File;

public class RedactVideoFilter extends VideoFilter {

    private File fileRedactList;

    public RedactVideoFilter(File fileRedactListString)
    {
        fileRedactList = fileRedactListString;
    }

    @Override
    public String getFilterString () {

        if (fileRedactList != null)
            return "redact=" + fileRedactList.getAbsolutePath();
        else
            return "";
    }
}
