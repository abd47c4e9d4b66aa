/*
 * Keeps the app's local SQLite data: a user table, three report tables with identical columns, and
 * a chat table, all created together on first open. Callers construct the helper, call open() to
 * fill the shared db handle, and then use the add, delete and get methods. Each of those methods
 * runs one parameterized statement on that handle. Every add, delete and get method catches its
 * exceptions itself: failures show a toast or print a stack trace, deletes turn them into false,
 * and reads fall back to an empty string or list. Rows come back as strings, either singly or as
 * nested ArrayLists in the column order of the SELECT.
 */
package com.selmetix;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Helper over one database file; the framework calls onCreate only when the file does not exist
 * yet and onUpgrade only when DATABASE_VERSION is above the version stored in the file.
 */
public class DbClass extends SQLiteOpenHelper {

    /**
     * File name handed to the helper, so all five tables live in this one database file.
     */
    private static final String DATABASE_NAME = "sig_wonogiri.db";

    /**
     * Written into the file as its schema version; raising it makes the helper call onUpgrade,
     * which is empty, so the new number is recorded while existing files keep their old tables.
     */
    static final int DATABASE_VERSION = 1;

    /**
     * Handle used by every query and write below; it stays null until open() runs, and a method
     * called before that fails inside its own try block and takes its usual error path.
     */
    SQLiteDatabase db;

    /**
     * Column names of d_user, reused when building the user SQL so every statement spells them the
     * same way.
     */
    public static final String USERNAME = "username";

    public static final String PASSWORD = "password";

    public static final String NM_USER = "nm_user";

    private static final String TABLE_D_USER = "d_user";


    /**
     * The three report tables share this exact column list and KD_LAPOR key, so their add, delete
     * and get methods differ only in the table name.
     */
    private static final String SQL_D_LAPORAN_UPLOAD = "CREATE TABLE D_LAPORAN_UPLOAD( KD_LAPOR VARCHAR, KD_USER VARCHAR, KD_JALAN VARCHAR, NM_JALAN VARCHAR, TGL TIMESTAMP, FOTO BLOB, LONGTITUTE TEXT, LATITUTE TEXT, STATUS VARCHAR, KETERANGAN TEXT, " +
            "CONSTRAINT PK_D_LAPORAN PRIMARY KEY(KD_LAPOR));";

    private static final String SQL_D_LAPORAN = "CREATE TABLE D_LAPORAN( KD_LAPOR VARCHAR, KD_USER VARCHAR, KD_JALAN VARCHAR, NM_JALAN VARCHAR, TGL TIMESTAMP, FOTO BLOB, LONGTITUTE TEXT, LATITUTE TEXT, STATUS VARCHAR, KETERANGAN TEXT, " +
            "CONSTRAINT PK_D_LAPORAN PRIMARY KEY(KD_LAPOR));";

    private static final String SQL_D_LAPORAN_VERIF = "CREATE TABLE D_LAPORAN_VERIF( KD_LAPOR VARCHAR, KD_USER VARCHAR, KD_JALAN VARCHAR, NM_JALAN VARCHAR, TGL TIMESTAMP, FOTO BLOB, LONGTITUTE TEXT, LATITUTE TEXT, STATUS VARCHAR, KETERANGAN TEXT, " +
            "CONSTRAINT PK_D_LAPORAN PRIMARY KEY(KD_LAPOR));";

    /**
     * D_CHAT declares no primary key or NOT NULL, so the same KD_CHAT can be inserted twice and
     * any column may hold NULL.
     */
    private static final String SQL_D_CHAT = "CREATE TABLE D_CHAT( KD_CHAT VARCHAR , ID_USER VARCHAR , KD_LAP_MASYARAKAT VARCHAR , CONTENT TEXT);" ;


    /**
     * Username is the key, so adding an existing username fails on the constraint and leaves the
     * old row as it was.
     */
    private static final String db_create = "create table d_user(username varchar(25) primary key, nm_user varchar(150), password varchar(25) not null); ";

    /**
     * Kept only so the catch blocks can show toasts.
     */
    private Context ctx;


    /**
     * Creating the helper neither opens nor creates the file; that first happens inside open().
     */
    public DbClass(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ctx = context;
    }

    // Method to open the Database //
    public void open() throws SQLException {
        // The first call creates the file and runs onCreate; getReadableDatabase normally hands
        // back a writable handle, which the insert, replace and delete methods rely on.
        db=getReadableDatabase();
    }

    /**
     * Runs once when the file is first created, inside the helper's transaction, so if any of the
     * five statements throws, none of the tables is kept.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(db_create);
        db.execSQL(SQL_D_LAPORAN);
        db.execSQL(SQL_D_LAPORAN_VERIF);
        db.execSQL(SQL_D_LAPORAN_UPLOAD);
        db.execSQL(SQL_D_CHAT);
    }

    /**
     * Empty, so any table change for existing installs has to be written here along with raising
     * DATABASE_VERSION.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * A null argument is stored as the text "null", because String.valueOf(Object) maps null to
     * that text. A duplicate username or any other failure only prints a stack trace, so the
     * caller cannot tell the insert did not happen.
     */
    public void AddUser(String user,String pwd,String nama){
        try {
            // The column list runs username, password, nm_user, and the bound array follows that
            // same order, not the order of the table definition.
            db.execSQL("INSERT INTO "+TABLE_D_USER+"("+USERNAME+","+PASSWORD+","+NM_USER+")" +
                "VALUES(?,?,?);",
                new Object[]{String.valueOf(user), String.valueOf(pwd), String.valueOf(nama)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the row with this username; an unknown name deletes nothing and raises nothing, and
     * real errors are only printed.
     */
    public void DeleteUser(String user) {
        try {
            db.execSQL("DELETE FROM d_user WHERE USERNAME=?", new Object[]{String.valueOf(user)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first row the query yields, with no WHERE or ORDER BY, so it gives a definite
     * answer only while d_user holds one row. On an empty table moveToFirst returns false,
     * getString throws, the toast shows and "" is returned.
     */
    public String getUserAktif() {
        String urut = "";
        String SQL;

        Cursor cur;

        try {
            SQL = "SELECT "+USERNAME +" "+
                  "FROM "+TABLE_D_USER+"";
            cur = db.rawQuery(SQL, null);
            cur.moveToFirst();
            urut = cur.getString(0);
            cur.close();
        } catch (Exception e) {
            Toast.makeText(ctx, "Gagal Membuat Urut:" + e.toString(),
                    Toast.LENGTH_SHORT).show();
        }
        return urut;
    }


    /**
     * Returns ID_USER of the first D_CHAT row with this report code; no match takes the same
     * throw, toast and "" path as getUserAktif.
     */
    public String getUserChat(String KD_LAP_MASYARAKAT) {
        String urut = "";
        String SQL;

        Cursor cur;

        try {
            SQL = "SELECT ID_USER " +
                    "FROM D_CHAT " +
                    "WHERE KD_LAP_MASYARAKAT = ?";
            cur = db.rawQuery(SQL, new String[]{String.valueOf(KD_LAP_MASYARAKAT)});
            cur.moveToFirst();
            urut = cur.getString(0);
            cur.close();
        } catch (Exception e) {
            Toast.makeText(ctx, "Gagal Membuat Urut:" + e.toString(),
                    Toast.LENGTH_SHORT).show();
        }
        return urut;
    }

    /**
     * Returns CONTENT of the first D_CHAT row with this report code, or "" after a toast when none
     * match.
     */
    public String getItemChat(String KD_LAP_MASYARAKAT) {
        String urut = "";
        String SQL;

        Cursor cur;

        try {
            SQL = "SELECT CONTENT " +
                    "FROM D_CHAT " +
                    "WHERE KD_LAP_MASYARAKAT = ?";
            cur = db.rawQuery(SQL, new String[]{String.valueOf(KD_LAP_MASYARAKAT)});
            cur.moveToFirst();
            urut = cur.getString(0);
            cur.close();
        } catch (Exception e) {
            Toast.makeText(ctx, "Gagal Membuat Urut:" + e.toString(),
                    Toast.LENGTH_SHORT).show();
        }
        return urut;
    }


    /**
     * Same single-row read as getUserAktif but of nm_user, so the pair of calls gives the name and
     * username of d_user's first row.
     */
    public String getNmUserAktif() {
        String urut = "";
        String SQL;

        Cursor cur;

        try {
            SQL = "SELECT "+NM_USER +" "+
                    "FROM "+TABLE_D_USER+"";
            cur = db.rawQuery(SQL, null);
            cur.moveToFirst();
            urut = cur.getString(0);
            cur.close();
        } catch (Exception e) {
            Toast.makeText(ctx, "Gagal :" + e.toString(),
                    Toast.LENGTH_SHORT).show();
        }

        return urut;
    }

    /**
     * Returns a flat list that alternates username and password, e.g. two users give [u1, p1, u2,
     * p2], so readers step through it two entries at a time; an empty table gives an empty list.
     */
    public ArrayList<Object> getUser() {
        ArrayList<Object> dataArray = new ArrayList<Object>();

        Cursor cur;

        try {
            // RAW SQL
            String SQL = "SELECT "+USERNAME+","+PASSWORD+" "+
                         "FROM "+TABLE_D_USER+"";
            // Panggil kursor modul Raw
            cur = db.rawQuery(SQL, null);
            cur.moveToFirst();
            // On an empty cursor moveToFirst leaves it after the last row, so this check skips the
            // do-while that would otherwise read a row that does not exist.
            if (cur.isAfterLast() == false) {
                do {
                    dataArray.add(cur.getString(0));
                    dataArray.add(cur.getString(1));
                } while (cur.moveToNext());
            }
            cur.close();

        } catch (Exception e) {
            // Jika Script SQL salah
            Toast.makeText(ctx, "Gagal load data user:" + e.toString(),
                    Toast.LENGTH_SHORT).show();
        }
        return dataArray;
    }


    /**
     * Unlike AddChat, the caller supplies KD_CHAT here; failures show the exception message in a
     * long toast.
     */
    public void Add_d_chat(String KD_CHAT, String KD_LAP_MASYARAKAT, String ID_USER, String CONTENT) {
        try {
            db.execSQL("INSERT INTO D_CHAT"+
                    "(KD_CHAT,KD_LAP_MASYARAKAT,ID_USER,CONTENT)" +
                    "VALUES(?,?,?,?);",
                    new Object[]{String.valueOf(KD_CHAT), String.valueOf(KD_LAP_MASYARAKAT), String.valueOf(ID_USER), String.valueOf(CONTENT)});
        } catch (Exception e) {
            Toast.makeText(ctx, e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * group_concat folds all matching rows into one result row, so the loop body runs once and
     * hasil takes that single value.
     */
    public String ambil_kd_Chat(String KD_LAP_MASYARAKAT) {
        Cursor cur;

        String hasil="";
        try {
            // The separator literal ''',''' is quote, comma, quote, so codes C1 and C2 become
            // C1','C2, which reads 'C1','C2' once wrapped in single quotes; with no matching rows
            // group_concat yields SQL NULL rather than an empty string.
            String SQL= "SELECT group_concat(kd_chat,''',''') FROM D_CHAT WHERE KD_LAP_MASYARAKAT = ? ORDER BY KD_CHAT";

            cur = db.rawQuery(SQL, new String[]{String.valueOf(KD_LAP_MASYARAKAT)});

            cur.moveToFirst();

            if (cur.isAfterLast() == false) {
                do {
                    hasil=cur.getString(0);
                } while (cur.moveToNext());
            }
            cur.close();
        } catch (Exception e) {
            // Jika Script SQL salah
            Toast.makeText(ctx, "Gagal load data kode chat:" + e.toString(),
                    Toast.LENGTH_SHORT).show();
        }
        return hasil;
    }

    /**
     * COUNT(*) always yields exactly one row, so moveToFirst succeeds even with no chats and the
     * text "0" comes back; three chats give "3".
     */
    public String hitung_chat(String KD_LAP_MASYARAKAT) {
        String urut = "";

        Cursor cur;

        try {
            String SQL= "SELECT COUNT(*) FROM D_CHAT WHERE KD_LAP_MASYARAKAT = ?";
            cur = db.rawQuery(SQL, new String[]{String.valueOf(KD_LAP_MASYARAKAT)});
            cur.moveToFirst();
            urut = cur.getString(0);
            cur.close();
        } catch (Exception e) {
            Toast.makeText(ctx, e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        return urut;
    }


    /**
     * Each inner list holds kd_chat, id_user, kd_lap_masyarakat and content at indices 0 to 3.
     * KD_CHAT is VARCHAR and bound as text, so ORDER BY compares text and "10" sorts before "9".
     * Rows added through AddChat have a NULL KD_CHAT and come first, since SQLite orders NULL
     * lowest.
     */
    public ArrayList<ArrayList<Object>> get_D_Chat(String KD_LAP) {
        ArrayList<ArrayList<Object>> dataArray = new ArrayList<ArrayList<Object>>();

        Cursor cur;

        try {
            // RAW SQL
            String SQL = "SELECT kd_chat,id_user,kd_lap_masyarakat,content FROM D_CHAT WHERE KD_LAP_MASYARAKAT = ? ORDER BY KD_CHAT";
            // Panggil kursor modul Raw
            cur = db.rawQuery(SQL, new String[]{String.valueOf(KD_LAP)});
            cur.moveToFirst();
            if (cur.isAfterLast() == false) {
                do {
                    ArrayList<Object> dataList = new ArrayList<Object>();
                    dataList.add(cur.getString(0));
                    dataList.add(cur.getString(1));
                    dataList.add(cur.getString(2));
                    dataList.add(cur.getString(3));
                    dataArray.add(dataList);

                } while (cur.moveToNext());
            }
            cur.close();

        } catch (Exception e) {
            Toast.makeText(ctx, "Gagal load data chat:"+ e.toString(),Toast.LENGTH_SHORT).show();
        }
        return dataArray;
    }


    /**
     * REPLACE deletes any row with the same KD_LAPOR before inserting, so calling this twice with
     * one code leaves one row and resets TGL each time. CURRENT_TIMESTAMP fills TGL as UTC text in
     * 'YYYY-MM-DD HH:MM:SS' form. FOTO is bound as a String, so it is stored as text despite the
     * BLOB column type.
     */
    public void Add_d_laporan( String KD_LAPOR, String KD_USER, String KD_JALAN, String NM_JALAN, String FOTO, String LONGTITUTE, String LATITUTE, String STATUS, String KETERANGAN) {
        try {
            db.execSQL("REPLACE INTO D_LAPORAN"+
                    "(KD_LAPOR,KD_USER,KD_JALAN,NM_JALAN,TGL,FOTO,LONGTITUTE,LATITUTE,STATUS,KETERANGAN)" +
                    "VALUES(?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?);",
                    new Object[]{String.valueOf(KD_LAPOR), String.valueOf(KD_USER), String.valueOf(KD_JALAN), String.valueOf(NM_JALAN), String.valueOf(FOTO), String.valueOf(LONGTITUTE), String.valueOf(LATITUTE), String.valueOf(STATUS), String.valueOf(KETERANGAN)});

        } catch (Exception e) {
            Toast.makeText(ctx, e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Same replace-by-code write as Add_d_laporan, into D_LAPORAN_VERIF; nothing links this row to
     * a D_LAPORAN row with the same code.
     */
    public void Add_d_laporan_verif( String KD_LAPOR, String KD_USER, String KD_JALAN, String NM_JALAN, String FOTO, String LONGTITUTE, String LATITUTE, String STATUS, String KETERANGAN) {
        try {
            db.execSQL("REPLACE INTO D_LAPORAN_VERIF"+
                    "(KD_LAPOR,KD_USER,KD_JALAN,NM_JALAN,TGL,FOTO,LONGTITUTE,LATITUTE,STATUS,KETERANGAN)" +
                    "VALUES(?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?);",
                    new Object[]{String.valueOf(KD_LAPOR), String.valueOf(KD_USER), String.valueOf(KD_JALAN), String.valueOf(NM_JALAN), String.valueOf(FOTO), String.valueOf(LONGTITUTE), String.valueOf(LATITUTE), String.valueOf(STATUS), String.valueOf(KETERANGAN)});

        } catch (Exception e) {
            Toast.makeText(ctx, e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Same replace-by-code write, into D_LAPORAN_UPLOAD.
     */
    public void Add_d_laporan_upload( String KD_LAPOR, String KD_USER, String KD_JALAN, String NM_JALAN, String FOTO, String LONGTITUTE, String LATITUTE, String STATUS, String KETERANGAN) {
        try {
            db.execSQL("REPLACE INTO D_LAPORAN_UPLOAD"+
                    "(KD_LAPOR,KD_USER,KD_JALAN,NM_JALAN,TGL,FOTO,LONGTITUTE,LATITUTE,STATUS,KETERANGAN)" +
                    "VALUES(?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?);",
                    new Object[]{String.valueOf(KD_LAPOR), String.valueOf(KD_USER), String.valueOf(KD_JALAN), String.valueOf(NM_JALAN), String.valueOf(FOTO), String.valueOf(LONGTITUTE), String.valueOf(LATITUTE), String.valueOf(STATUS), String.valueOf(KETERANGAN)});

        } catch (Exception e) {
            Toast.makeText(ctx, e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Returns true whenever the DELETE ran without an exception, even when no row had this code,
     * because execSQL reports no affected-row count. False comes only from an SQL or handle error,
     * which is neither shown nor logged.
     */
    public boolean hapus_D_Laporan(String kd_lapor){
        boolean berhasil = false;
        String SQL = "";
        try {

            // RAW SQL
            SQL = "DELETE FROM D_LAPORAN " +
                    "WHERE KD_LAPOR=?";
            db.execSQL(SQL, new Object[]{String.valueOf(kd_lapor)});

            berhasil = true;
        } catch (Exception e) {
            // Jika Script SQL salah
            berhasil = false;
        }
        return berhasil;
    }



    /**
     * Same true-unless-exception rule as hapus_D_Laporan, for D_LAPORAN_VERIF.
     */
    public boolean hapus_D_Laporan_verif(String kd_lapor){
        boolean berhasil = false;
        String SQL = "";
        try {

            // RAW SQL
            SQL = "DELETE FROM D_LAPORAN_VERIF " +
                    "WHERE KD_LAPOR=?";
            db.execSQL(SQL, new Object[]{String.valueOf(kd_lapor)});

            berhasil = true;
        } catch (Exception e) {
            // Jika Script SQL salah
            berhasil = false;
        }
        return berhasil;
    }


    /**
     * Same true-unless-exception rule, for D_LAPORAN_UPLOAD.
     */
    public boolean hapus_D_Laporan_upload(String kd_lapor){
        boolean berhasil = false;
        String SQL = "";
        try {

            // RAW SQL
            SQL = "DELETE FROM D_LAPORAN_UPLOAD " +
                    "WHERE KD_LAPOR=?";
            db.execSQL(SQL, new Object[]{String.valueOf(kd_lapor)});

            berhasil = true;
        } catch (Exception e) {
            // Jika Script SQL salah
            berhasil = false;
        }
        return berhasil;
    }


    /**
     * Each inner list holds the ten columns as strings, index 0 kd_lapor through 9 keterangan.
     * Rows sort by STATUS as text, then newest TGL first within a status; TGL text order matches
     * time order. For example, rows ("1", 10:00), ("0", 09:00) and ("1", 11:00) come back as ("0",
     * 09:00), ("1", 11:00), ("1", 10:00).
     */
    public ArrayList<ArrayList<Object>> get_D_Laporan() {
        ArrayList<ArrayList<Object>> dataArray = new ArrayList<ArrayList<Object>>();

        Cursor cur;

        try {
            // RAW SQL
            String SQL = "SELECT kd_lapor,kd_user,kd_jalan,nm_jalan,tgl,foto,longtitute,latitute,status,keterangan " +
                         "FROM D_LAPORAN " +
                         "ORDER BY STATUS, TGL DESC";
            // Panggil kursor modul Raw
            cur = db.rawQuery(SQL, null);
            cur.moveToFirst();
            if (cur.isAfterLast() == false) {
                do {
                    ArrayList<Object> dataList = new ArrayList<Object>();
                    dataList.add(cur.getString(0));
                    dataList.add(cur.getString(1));
                    dataList.add(cur.getString(2));
                    dataList.add(cur.getString(3));
                    dataList.add(cur.getString(4));
                    dataList.add(cur.getString(5));
                    dataList.add(cur.getString(6));
                    dataList.add(cur.getString(7));
                    dataList.add(cur.getString(8));
                    dataList.add(cur.getString(9));
                    dataArray.add(dataList);

                } while (cur.moveToNext());
            }
            cur.close();

        } catch (Exception e) {
            Toast.makeText(ctx, "Gagal load data laporan:" + e.toString(),Toast.LENGTH_SHORT).show();
        }
        return dataArray;
    }


    /**
     * KD_LAPOR is the primary key, so the list holds at most one row and the ORDER BY changes
     * nothing; an unknown code gives an empty list without a toast.
     */
    public ArrayList<ArrayList<Object>> get_D_Laporan(String kd_lap) {
        ArrayList<ArrayList<Object>> dataArray = new ArrayList<ArrayList<Object>>();

        Cursor cur;

        try {
            // RAW SQL
            String SQL = "SELECT kd_lapor,kd_user,kd_jalan,nm_jalan,tgl,foto,longtitute,latitute,status,keterangan " +
                         "FROM D_LAPORAN " +
                         "WHERE KD_LAPOR=? ORDER BY KD_LAPOR ASC";
            // Panggil kursor modul Raw
            cur = db.rawQuery(SQL, new String[]{String.valueOf(kd_lap)});
            cur.moveToFirst();
            if (cur.isAfterLast() == false) {
                do {
                    ArrayList<Object> dataList = new ArrayList<Object>();
                    dataList.add(cur.getString(0));
                    dataList.add(cur.getString(1));
                    dataList.add(cur.getString(2));
                    dataList.add(cur.getString(3));
                    dataList.add(cur.getString(4));
                    dataList.add(cur.getString(5));
                    dataList.add(cur.getString(6));
                    dataList.add(cur.getString(7));
                    dataList.add(cur.getString(8));
                    dataList.add(cur.getString(9));
                    dataArray.add(dataList);

                } while (cur.moveToNext());
            }
            cur.close();
        } catch (Exception e) {
            Toast.makeText(ctx, "Gagal load data laporan:" + e.toString(),Toast.LENGTH_SHORT).show();
        }
        return dataArray;
    }

    /**
     * Same ten-column layout and STATUS-then-newest order as get_D_Laporan(), read from
     * D_LAPORAN_VERIF.
     */
    public ArrayList<ArrayList<Object>> get_D_Laporan_verif() {
        ArrayList<ArrayList<Object>> dataArray = new ArrayList<ArrayList<Object>>();

        Cursor cur;

        try {
            // RAW SQL
            String SQL = "SELECT kd_lapor,kd_user,kd_jalan,nm_jalan,tgl,foto,longtitute,latitute,status,keterangan " +
                         "FROM D_LAPORAN_VERIF " +
                         "ORDER BY STATUS, TGL DESC";
            // Panggil kursor modul Raw
            cur = db.rawQuery(SQL, null);
            cur.moveToFirst();
            if (cur.isAfterLast() == false) {
                do {
                    ArrayList<Object> dataList = new ArrayList<Object>();
                    dataList.add(cur.getString(0));
                    dataList.add(cur.getString(1));
                    dataList.add(cur.getString(2));
                    dataList.add(cur.getString(3));
                    dataList.add(cur.getString(4));
                    dataList.add(cur.getString(5));
                    dataList.add(cur.getString(6));
                    dataList.add(cur.getString(7));
                    dataList.add(cur.getString(8));
                    dataList.add(cur.getString(9));
                    dataArray.add(dataList);

                } while (cur.moveToNext());
            }
            cur.close();
        } catch (Exception e) {
            Toast.makeText(ctx, "Gagal load data laporan:" + e.toString(),Toast.LENGTH_SHORT).show();
        }
        return dataArray;
    }


    /**
     * At most one row, since KD_LAPOR is D_LAPORAN_VERIF's key; an unknown code gives an empty
     * list.
     */
    public ArrayList<ArrayList<Object>> get_D_Laporan_verif(String kd_lap) {
        ArrayList<ArrayList<Object>> dataArray = new ArrayList<ArrayList<Object>>();

        Cursor cur;

        try {
            // RAW SQL
            String SQL = "SELECT kd_lapor,kd_user,kd_jalan,nm_jalan,tgl,foto,longtitute,latitute,status,keterangan " +
                         "FROM D_LAPORAN_VERIF " +
                         "WHERE KD_LAPOR=? ORDER BY KD_LAPOR ASC";
            // Panggil kursor modul Raw
            cur = db.rawQuery(SQL, new String[]{String.valueOf(kd_lap)});
            cur.moveToFirst();
            if (cur.isAfterLast() == false) {
                do {
                    ArrayList<Object> dataList = new ArrayList<Object>();
                    dataList.add(cur.getString(0));
                    dataList.add(cur.getString(1));
                    dataList.add(cur.getString(2));
                    dataList.add(cur.getString(3));
                    dataList.add(cur.getString(4));
                    dataList.add(cur.getString(5));
                    dataList.add(cur.getString(6));
                    dataList.add(cur.getString(7));
                    dataList.add(cur.getString(8));
                    dataList.add(cur.getString(9));
                    dataArray.add(dataList);

                } while (cur.moveToNext());
            }
            cur.close();
        } catch (Exception e) {
            Toast.makeText(ctx, "Gagal load data laporan:" + e.toString(),Toast.LENGTH_SHORT).show();
        }
        return dataArray;
    }



    /**
     * Same layout and order as get_D_Laporan(), read from D_LAPORAN_UPLOAD.
     */
    public ArrayList<ArrayList<Object>> get_D_Laporan_upload() {
        ArrayList<ArrayList<Object>> dataArray = new ArrayList<ArrayList<Object>>();

        Cursor cur;

        try {
            // RAW SQL
            String SQL = "SELECT kd_lapor,kd_user,kd_jalan,nm_jalan,tgl,foto,longtitute,latitute,status,keterangan " +
                         "FROM D_LAPORAN_UPLOAD " +
                         "ORDER BY STATUS, TGL DESC";
            // Panggil kursor modul Raw
            cur = db.rawQuery(SQL, null);
            cur.moveToFirst();
            if (cur.isAfterLast() == false) {
                do {
                    ArrayList<Object> dataList = new ArrayList<Object>();
                    dataList.add(cur.getString(0));
                    dataList.add(cur.getString(1));
                    dataList.add(cur.getString(2));
                    dataList.add(cur.getString(3));
                    dataList.add(cur.getString(4));
                    dataList.add(cur.getString(5));
                    dataList.add(cur.getString(6));
                    dataList.add(cur.getString(7));
                    dataList.add(cur.getString(8));
                    dataList.add(cur.getString(9));
                    dataArray.add(dataList);

                } while (cur.moveToNext());
            }
            cur.close();

        } catch (Exception e) {
            Toast.makeText(ctx, "Gagal load data laporan:" + e.toString(),Toast.LENGTH_SHORT).show();
        }
        return dataArray;
    }

    /**
     * At most one row, since KD_LAPOR is D_LAPORAN_UPLOAD's key; an unknown code gives an empty
     * list.
     */
    public ArrayList<ArrayList<Object>> get_D_Laporan_upload(String kd_lap) {
        ArrayList<ArrayList<Object>> dataArray = new ArrayList<ArrayList<Object>>();

        Cursor cur;

        try {
            // RAW SQL
            String SQL = "SELECT kd_lapor,kd_user,kd_jalan,nm_jalan,tgl,foto,longtitute,latitute,status,keterangan " +
                         "FROM D_LAPORAN_UPLOAD " +
                         "WHERE KD_LAPOR=? ORDER BY KD_LAPOR ASC";
            // Panggil kursor modul Raw
            cur = db.rawQuery(SQL, new String[]{String.valueOf(kd_lap)});
            cur.moveToFirst();
            if (cur.isAfterLast() == false) {
                do {
                    ArrayList<Object> dataList = new ArrayList<Object>();
                    dataList.add(cur.getString(0));
                    dataList.add(cur.getString(1));
                    dataList.add(cur.getString(2));
                    dataList.add(cur.getString(3));
                    dataList.add(cur.getString(4));
                    dataList.add(cur.getString(5));
                    dataList.add(cur.getString(6));
                    dataList.add(cur.getString(7));
                    dataList.add(cur.getString(8));
                    dataList.add(cur.getString(9));
                    dataArray.add(dataList);

                } while (cur.moveToNext());
            }
            cur.close();
        } catch (Exception e) {
            Toast.makeText(ctx, "Gagal load data laporan:" + e.toString(),Toast.LENGTH_SHORT).show();
        }
        return dataArray;
    }


    // The three values fill D_CHAT's columns after KD_CHAT, in the table's order.
    public void AddChat(String ID_USER,String KD_LAP_MASYARAKAT,String CONTENT){
        try {
            // KD_CHAT is left out of the column list, so it is stored as NULL; such rows have no
            // code for ambil_kd_Chat to join, and failures are only printed.
            db.execSQL("INSERT INTO D_CHAT"+
                    "(ID_USER,KD_LAP_MASYARAKAT,CONTENT)" +
                    "VALUES(?,?,?);",
                    new Object[]{String.valueOf(ID_USER), String.valueOf(KD_LAP_MASYARAKAT), String.valueOf(CONTENT)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
