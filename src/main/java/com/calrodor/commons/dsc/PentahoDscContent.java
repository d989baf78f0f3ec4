package com.calrodor.commons.dsc;

import de.schlichtherle.util.ObfuscatedString;
import de.schlichtherle.xml.PersistenceService;

import java.beans.DefaultPersistenceDelegate;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class PentahoDscContent implements Serializable {
    private static final String textKey;
    private static final String intKey;

    static {
        // X500Principal is rebuilt through its constructor when persisted
        PersistenceService.setPersistenceDelegate(
                X500Principal.class,
                new DefaultPersistenceDelegate(
                        new String[]{
                                new ObfuscatedString(new long[]{
                                        -3445313993785470072L, 510418034692762547L
                                }).toString()
                        }
                ));
    }

    static {
        textKey = new ObfuscatedString(new long[]{
                3030164923471555407L, 428235045245095944L,
                -343173438218249696L
        }).toString();

        intKey = new ObfuscatedString(new long[]{
                -4842184140997420269L, 3317264493292642017L,
                5656605504370326396L
        }).toString();

        ALT_ISSUER = new ObfuscatedString(new long[]{
                -7180767564582081906L, 7423033293684731869L,
                -159976013039508663L, -1855102261375670213L,
                -6479703010382719823L, -2822017933279327597L,
                6546659298840071010L, -3428553700906274703L,
                -6377823155355469052L
        }).toString();

        DEFAULT_SUBJECT = new ObfuscatedString(new long[]{
                -2807523549504074588L, -827614000326292671L,
                3408181743430240203L, -3287944468128796293L,
                2118414458431269473L, -4871373456348765397L,
                3688172633245804191L, -6913189425598411210L,
                8307815792356008111L
        }).toString();

        DEFAULT_ISSUER = new ObfuscatedString(new long[]{
                5839189253649846061L, 7324585673629248561L,
                7107398903066368841L, -1168597471225120288L,
                5513472136487432249L, -7913315020910398441L,
                2130277373784410738L, -3380411409019523025L,
                -6076052834839810956L, -7011636406165759321L
        }).toString();
    }

    private static final long serialVersionUID = 5806994187794996253L;
    public static final String ALT_ISSUER;
    public static final String DEFAULT_SUBJECT;
    public static final String DEFAULT_ISSUER;
    public static final Integer DEFAULT_EXTRA = new Integer(-1);

    private String versionPattern;
    private X500Principal holder;
    private X500Principal issuer;
    private String subject;
    private Date issued;
    private Date notBefore;
    private Date notAfter;
    private String consumerType;
    private int consumerAmount = 1;
    private String info;
    private Map<String, Object> extras;

    public X500Principal getHolder() {
        return holder;
    }

    public void setHolder(X500Principal holder) {
        this.holder = holder;
    }

    public X500Principal getIssuer() {
        return issuer;
    }

    public void setIssuer(X500Principal issuer) {
        this.issuer = issuer;
    }

    public String getSubject() {
        return subject;
    }

    public Date getIssued() {
        return issued;
    }

    public void setIssued(Date issued) {
        this.issued = issued;
    }

    public Date getNotBefore() {
        return notBefore;
    }

    public Date getNotAfter() {
        return notAfter;
    }

    public String getConsumerType() {
        return consumerType;
    }

    public void setConsumerType(String consumerType) {
        this.consumerType = consumerType;
    }

    public int getConsumerAmount() {
        return consumerAmount;
    }

    public void setConsumerAmount(int consumerAmount) {
        this.consumerAmount = consumerAmount;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Object getExtra() {
        return extras;
    }

    public void setExtra(Object o) {
        if (o instanceof Integer) {
            extras.put(intKey, o);
        } else {
            if (o instanceof Map) {
                extras.putAll((Map) o);
            }
        }
    }

    public PentahoDscContent() {
        Date date = new Date();
        date.setYear(80);
        date.setMonth(0);
        date.setDate(1);
        setIssued(date);

        Date start = new Date(date.getTime());
        setNotBefore(start);

        Date end = new Date(date.getTime());
        end.setDate(end.getDate() + 1);
        setNotAfter(end);

        setIssuer(new X500Principal(DEFAULT_ISSUER));

        extras = new TreeMap<String, Object>();
        setIntValue(DEFAULT_EXTRA);
    }

    public void setSubject(String subject) {
        Validate.isTrue(
                StringUtils.isNotBlank(subject)
        );
        this.subject = subject;
    }

    public void setNotAfter(Date notAfter) {
        if (notAfter != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(notAfter);
            calendar.set(Calendar.MILLISECOND, 999);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            this.notAfter = calendar.getTime();
        } else {
            this.notAfter = null;
        }
    }


    public void setNotBefore(Date notBefore) {
        if (notBefore != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(notBefore);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            this.notBefore = calendar.getTime();
        } else {
            this.notBefore = null;
        }
    }

    public static PentahoDscContent createExample() {
        PentahoDscContent primeValue = new PentahoDscContent();

        Date date = new Date();
        primeValue.setIssued(date);
        Date start = new Date(date.getTime());
        primeValue.setNotBefore(start);
        Date end = new Date(date.getTime());
        end.setYear(end.getYear() + 1);
        primeValue.setNotAfter(end);

        primeValue.setIssuer(new X500Principal(ALT_ISSUER));

        primeValue.extras = new HashMap<String, Object>();
        primeValue.setIntValue(Integer.valueOf(2));

        return primeValue;
    }

    public String getVersionPattern() {
        return versionPattern;
    }

    public void setVersionPattern(String versionPattern) {
        if (versionPattern != null) {
            Validate.isTrue(
                    !StringUtils.isWhitespace(versionPattern)
            );
        }
        this.versionPattern = versionPattern;
    }

    public String getText() {
        return (String) extras.get(textKey);
    }

    public void setText(String text) {
        Validate.isTrue(
                StringUtils.isNotBlank(text)
        );
        extras.put(textKey, text);
    }

    public Integer getIntValue() {
        return (Integer) extras.get(intKey);
    }

    public void setIntValue(Integer value) {
        Validate.notNull(value);
        extras.put(intKey, value);
    }
}
