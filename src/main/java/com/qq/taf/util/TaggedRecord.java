package com.qq.taf.util;

import java.io.Serializable;

/**
 * Base of the tagged records: each one writes its fields to a TaggedOutput, reads them back from a
 * TaggedInput and prints them through a RecordPrinter at a given level.
 */
public abstract class TaggedRecord implements Serializable {

    public abstract void writeTo(TaggedOutput _os);

    public abstract void readFrom(TaggedInput _is);

    public abstract void printTo(StringBuilder _os, int _level);
}
