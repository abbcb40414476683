/*
 * Maps a favourite's id, name and picture onto same-named columns of video_collection through the
 * app's annotations.
 */
package app.player.entity;

/** A favourite video (table video_collection). */
@app.db.Table(name = "video_collection")
public class VideoCollectionEntry {
    @app.db.Column(name = "id")
    public int id;
    @app.db.Column(name = "name")
    public String name;
    @app.db.Column(name = "pic")
    public String pic;
}
