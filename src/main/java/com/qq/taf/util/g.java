package com.qq.taf.util;

import java.io.Serializable;

/**
 * Base of the tagged records: each one writes its fields to an f, reads them back from a d and
 * prints them through a b at a given level.
 */
public abstract class g implements Serializable {

    public abstract void a(f _os);

    public abstract void a(d _is);

    public abstract void a(StringBuilder _os, int _level);
}
