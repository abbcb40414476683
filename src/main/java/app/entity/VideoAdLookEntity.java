/*
 * Single-field record for the VIDEO_AD_LOOK table, with upper-case table and column names as
 * written.
 */
package app.entity;

@app.db.Table(name = "VIDEO_AD_LOOK")
public class VideoAdLookEntity {
    @app.db.Column(name = "CONTENT")
    public String content;

    @Override
    public String toString() {
        return "VideoAdLookEntity{" +
                "content='" + content + '\'' +
                '}';
    }
}
