/*
 * Record for the video_stay table holding an id, a name and a long duration, each mapped to the
 * column named in its annotation.
 */
package app.entity;

@app.db.Table(name = "video_stay")
public class VideoStayTimeEntry {

    @app.db.Column(name = "id")
    public
    int id;
    @app.db.Column(name = "name")
    public
    String name;
    @app.db.Column(name = "duration")
    public
    long duration;

    @Override
    public String toString() {
        return "VideoStayTimeEntry{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", duration=" + duration +
                '}';
    }
}
