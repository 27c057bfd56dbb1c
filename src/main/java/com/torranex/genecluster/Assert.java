/*
 * Throws AssertError when a condition is false, with a message naming the calling method and line,
 * which are read from a stack trace made at the failure. Both public overloads go through one
 * private method, so the trace depth is the same for either.
 */
package com.torranex.genecluster;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Assert {
    private Assert() {}

    public static final void asssert(boolean pred) {
        // The null literal together with the boolean selects the private (String, boolean)
        // overload.
        asssert(null, pred);
    }

    public static final void asssert(boolean pred, String tackon) {
        asssert(tackon, pred);
    }

    private static final void asssert(String tackon, boolean pred) {
        if (!pred) {
            // Skips four trace lines (the Throwable header, this constructor, the private method
            // and the public overload), which leaves the caller's frame.
            Line here = new Line(4);
            String msg = "Assertion failed in "+here.getMethod()+
            " at line "+here.getLineNumber();
            if (tackon != null) msg = msg + "\n" + tackon;
            throw new AssertError(msg);
        }
    }

    static class Line {
        String method;
        int lineNumber;

        public int getLineNumber() {
            return lineNumber;
        }

        public String getMethod() {
            return method;
        }

        public Line(int headers) {
            Throwable t = new Throwable();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
      
            t.printStackTrace(pw);
            String dump = sw.toString().trim();
            // If any frame contains ".main(", parsing is skipped and the result is line -1 in
            // "main".
            if (dump.lastIndexOf(".main(") == -1) {
                for (int h = 0; h < headers; h++)
                    dump = dump.substring(dump.indexOf("\n")+1);
                // Drops the text up to the first dot, takes the rest up to "(" as the method, and
                // parses the text between ":" and ")" as the line.
                dump = dump.substring(dump.indexOf(".")+1);
                method = dump.substring(0, dump.indexOf("("));
        
                String line = dump.substring(dump.indexOf(":")+1, dump.indexOf(")"));
                lineNumber = Integer.parseInt(line);
            } else {
                lineNumber = -1;
                method = "main";
            }
        }
    }
}
