/*
 * Key made of either one string or three, with equality and hashing matched to the form used: a
 * one-string key equals only another one-string key with the same first string, and a three-string
 * key compares all three.
 */
package unnamed;

/**
 * Represents a compound key comprising of three strings.
 */
final class CompositeKey {
    
    private String key1, key2, key3;
    
    public CompositeKey(String k1) {
        key1 = k1;
    }

    public CompositeKey(String k1, String k2, String k3) {
        
        key1 = k1;
        key2 = k2;
        key3 = k3;
    }

    public final boolean equals(Object obj) {
        
        if (obj instanceof CompositeKey) {
            
            CompositeKey cKey = (CompositeKey) obj;

            // With key2 null on both sides only key1 matters; a one-string key against a
            // three-string key falls through to false.
            if ((key2 == null) && (cKey.key2 == null)) {
                return key1.equals(cKey.key1);
            }
            
            if (key2 != null) {
                if (key1.equals(cKey.key1) && key2.equals(cKey.key2) && key3.equals(cKey.key3)) {
                    return true;
                }
            }
        }
        
        return false;
    }

    public final int hashCode() {

        if (key2 == null) {
            return key1.hashCode();
        }
        
        // The single-key branch above hashes like key1 alone, consistent with equals.
        return key1.hashCode() ^ key2.hashCode() ^ key3.hashCode();
    }

    public final String toString() {
        
        StringBuffer cKeyBuffer = new StringBuffer();
        
        cKeyBuffer.append(key1);
        cKeyBuffer.append(":");
        cKeyBuffer.append(key2);
        cKeyBuffer.append(":");
        // Missing keys append as "null", so a one-string key "a" prints "a:null:null".
        cKeyBuffer.append(key3);
        
        return cKeyBuffer.toString();
    }
    
}
