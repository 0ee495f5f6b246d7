/*
 * Carries a request id, body bytes, return code, cancel flag and compression, encryption and
 * content-encoding strings, with checks on those strings.
 */
package com.tencent.remote.wup.task;

public final class RequestData {
    final WupContext wupContext;
    public long requestId;
    public byte[] data;
    public String compression;
    public String encryption;
    public String contentEncoding;
    public int retCode;
    public boolean cancelled;

    public RequestData(WupContext wupContext) {
        this.wupContext = wupContext;
        this.cancelled = false;
    }

    public final boolean isCompressGzip() {
        // Each check trims and ignores case, so " GZIP " matches; a null string gives false.
        return this.compression != null && "gzip".equalsIgnoreCase(this.compression.trim());
    }

    public final boolean isEncrypted() {
        return this.encryption != null && "mttecr2".equalsIgnoreCase(this.encryption.trim());
    }

    public final boolean isContentGzip() {
        return (this.contentEncoding != null && "gzip".equalsIgnoreCase(this.contentEncoding.trim()));
    }
}
