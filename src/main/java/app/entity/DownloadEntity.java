/*
 * Plain record for a row of the download_history table, holding only the file name under its
 * column annotation.
 */
package app.entity;

@app.db.Table(name = "download_history")
public class DownloadEntity {

    @app.db.Column(name = "file_name")
    public String fileName;

    @Override
    public String toString() {
        return "DownloadEntity{" +
                "fileName='" + fileName + '\'' +
                '}';
    }
}
