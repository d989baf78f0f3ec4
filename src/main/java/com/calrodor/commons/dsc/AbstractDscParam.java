package com.calrodor.commons.dsc;

import de.schlichtherle.util.ObfuscatedString;
import com.calrodor.commons.dsc.tlsup.util.ResourceReader;

import java.io.IOException;

public abstract class AbstractDscParam implements IPentahoDscParam {
    private static final String forbiddenMarker = new ObfuscatedString(new long[]{
            -4387946907100356743L, 6321203794211769234L
    }).toString();
    private static final String versionAttribute = new ObfuscatedString(new long[]{
            7111216268803028359L, 845641456297866127L, -8706183474924632359L,
            -5159177205939668491L
    }).toString();
    private static final long serialVersionUID = 1357225141390825944L;

    private String version;

    public AbstractDscParam(String version) {
        if (version != null && !version.contains(forbiddenMarker)) {
            this.version = version;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public AbstractDscParam(Class clazz) {
        try {
            version = ResourceReader.read(
                    clazz,
                    versionAttribute
            );
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String getVersion() {
        return version;
    }
}
