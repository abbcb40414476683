/*
 * Plain record for the special_collection table, with each public field tagged by the column it
 * maps to; toString renders all five fields.
 */
package app.entity;

@app.db.Table(name = "special_collection")
public class SpecialCollectionEntry {
    @app.db.Column(name = "id")
    public int id;
    @app.db.Column(name = "name")
    public String name;
    @app.db.Column(name = "icon")
    public String icon;
    @app.db.Column(name = "user_num")
    public int userNum;
    @app.db.Column(name = "content")
    public String content;

    @Override
    public String toString() {
        // The output labels userNum as user_num, matching its column name rather than the field
        // name.
        return "SpecialCollectionEntry{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", user_num=" + userNum +
                ", content='" + content + '\'' +
                '}';
    }
}
