// Stand-in for the Aliyun player SDK's AliyunLocalSource (a URL source) and its builder.
package com.aliyun.vodplayer.media;

public class AliyunLocalSource {
    private final String source;

    private AliyunLocalSource(String source) { this.source = source; }

    public String getSource() { return source; }

    public static class AliyunLocalSourceBuilder {
        private String source;

        public void setSource(String source) { this.source = source; }
        /**
         * Cover path and title are dropped here, unlike AliyunLocalSource.
         */
        public void setCoverPath(String coverPath) { }
        public void setTitle(String title) { }

        public AliyunLocalSource build() { return new AliyunLocalSource(source); }
    }
}
