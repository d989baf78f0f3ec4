package com.calrodor.commons.dsc;

import java.io.Serializable;

public interface IPentahoDscParam extends Serializable {

    public String getCode();

    public String getVersion();

    public String getSubject();

}
