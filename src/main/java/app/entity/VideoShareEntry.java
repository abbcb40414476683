/*
 * Record for the video_share table pairing an integer id with a name; toString prints both fields.
 */
package app.entity;

@app.db.Table(name = "video_share")
public class VideoShareEntry {
    @app.db.Column(name = "id")
    public int id;
    @app.db.Column(name = "name")
    public String name;

    @Override
    public String toString() {
        return "VideoShareEntry{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
