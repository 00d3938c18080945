/*
 * Exposes one custom permission name as a constant string for code to reference.
 */
package com.galvitra.tw.qmjs.aos;

public final class Manifest { 
    public final static class permission {
        public final static String C2D_MESSAGE = "com.galvitra.tw.qmjs.aos.permission.C2D_MESSAGE";
    }
}
