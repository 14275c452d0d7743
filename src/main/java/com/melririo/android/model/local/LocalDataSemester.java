/*
 * Caches semester records in the LocalDataSemester table through ActiveAndroid. Each row holds an
 * id_semester with its school-year id and name, type, nama, ranking, nilai, selected flag and
 * template id, all as text. Rows are read either all together or for one id_semester, both sorted
 * by id_semester. selected is the only field a caller can change on a loaded row, and the change
 * reaches the table only when save is called.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "LocalDataSemester")
public class LocalDataSemester extends Model
{

    @Column(name = "id_tahun_ajaran")
    private String id_tahun_ajaran;

    @Column(name = "nama_tahun_ajaran")
    private String nama_tahun_ajaran;

    @Column(name = "id_semester")
    private String id_semester;

    @Column(name = "type")
    private String type;

    @Column(name = "nama")
    private String nama;

    @Column(name = "ranking")
    private String ranking;

    @Column(name = "nilai")
    private String nilai;

    @Column(name = "selected")
    private String selected;

    @Column(name = "id_tempalte_rapor")
    private String id_tempalte_rapor;

    public LocalDataSemester() {
    }

    /**
     * Arguments are taken in column order, and every value is a String, so numbers such as ranking
     * and nilai are kept as text.
     */
    public LocalDataSemester(String id_tahun_ajaran, String nama_tahun_ajaran, String id_semester, String type, String nama, String ranking, String nilai, String selected, String id_tempalte_rapor)
    {
        this.id_tahun_ajaran = id_tahun_ajaran;
        this.nama_tahun_ajaran = nama_tahun_ajaran;
        this.id_semester = id_semester;
        this.type = type;
        this.nama = nama;
        this.ranking = ranking;
        this.nilai = nilai;
        this.selected = selected;
        this.id_tempalte_rapor = id_tempalte_rapor;
    }

    public static void deleteAllDataSemester()
    {
        new Delete().from(LocalDataSemester.class).execute();
    }

    public static List<LocalDataSemester> getAllDataSemester()
    {
        // The sort compares id_semester as text, character by character, so 10 sorts before 2.
        return new Select().from(LocalDataSemester.class).orderBy("id_semester ASC").execute();
    }

    public static List<LocalDataSemester> getAllsatuSemester(String idsemester)
    {
        // Returns a list because several rows may share one id_semester; with no match the list is
        // empty.
        return new Select().from(LocalDataSemester.class).where("id_semester=?",idsemester).orderBy("id_semester ASC").execute();
    }

    public String getId_semester() {
        return id_semester;
    }

    public String getId_tahun_ajaran() {
        return id_tahun_ajaran;
    }

    public String getId_tempalte_rapor() {
        return id_tempalte_rapor;
    }

    public String getNama() {
        return nama;
    }

    public String getNama_tahun_ajaran() {
        return nama_tahun_ajaran;
    }

    public String getNilai() {
        return nilai;
    }

    public String getRanking() {
        return ranking;
    }

    public String getSelected() {
        return selected;
    }

    public String getType() {
        return type;
    }

    /**
     * Only updates this object; the row in the table keeps its old value until save is called.
     */
    public void setSelected(String selected) {
        this.selected = selected;
    }
}
