package com.calrodor.commons.dsc;

import com.calrodor.commons.dsc.params.AParam;
import com.calrodor.commons.dsc.params.DParam;
import com.calrodor.commons.dsc.params.HParam;
import com.calrodor.commons.dsc.params.KParam;
import com.calrodor.commons.dsc.params.PParam;

import java.util.HashMap;
import java.util.Map;

public class DscParamRegistry {
    private static Map<String, String> registry = new HashMap<String, String>();

    static {
        registry.put(AParam.SUBJECT, AParam.CODE);
        registry.put(DParam.SUBJECT, DParam.CODE);
        registry.put(HParam.SUBJECT, HParam.CODE);
        registry.put(KParam.SUBJECT, KParam.CODE);
        registry.put(PParam.SUBJECT, PParam.CODE);
    }

    static void setRegistry(Map<String, String> registry) {
        DscParamRegistry.registry = new HashMap<String, String>(registry);
    }

    static public String lookupValue(String key) {
        return registry.get(key);
    }
}
