/*
 * Holds a storage key split into an optional package name and a bare key, together with a full-key
 * string. Keys parsed from text keep the whole input as the full key. Keys built from a bare key
 * get their full key from StorageKeyUtils, with no package.
 */
package com.amazon.identity.auth.device;

public final class PackagedKey
{
    
    private final String fullKey;
    private final String mPackageName;
    private final String key;
    
    
    public PackagedKey(final String key) {
        this.fullKey = StorageKeyUtils.getFullKey((String)null, key);
        this.mPackageName = null;
        this.key = key;
    }
    
    // Splits "package/key" at the first '/'; without a slash the whole string is the key.
    public static PackagedKey parse(final String s) {
        final int index = s.indexOf(47);
        String substring;
        String substring2;
        if (index == -1) {
            substring = null;
            substring2 = s;
        }
        else {
            substring = s.substring(0, index);
            substring2 = s.substring(index + 1);
        }
        // For "com.app/token/v2" the package is "com.app", the key is "token/v2", and the full key
        // is the input unchanged; "token" alone gives a null package.
        return new PackagedKey(s, substring, substring2);
    }
    
    public String getFullKey() {
        return this.fullKey;
    }
    
    public PackagedKey withoutPackage() {
        // Going through the public constructor derives the full key again from the key alone.
        return new PackagedKey(this.getKey());
    }
    
    public String getKey() {
        return this.key;
    }
    
    public String getPackageName() {
        return this.mPackageName;
    }
    
    private PackagedKey(final String fullKey, final String mPackageName, final String key) {
        this.fullKey = fullKey;
        this.mPackageName = mPackageName;
        this.key = key;
    }
}
