package com.lorlarel.planhound.data;

import android.content.Context;
import android.util.Log;

import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.operators.Operator;
import com.lorlarel.planhound.operators.OperatorType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The recharge operator catalogue: the recharge types (tabs, in the backend's order) with their
 * operators. It is downloaded from the backend's recharge options (optionsUrl, or the default
 * options) into the file op.txt, which the load methods read.
 */
public class OperatorRepository {
    public static final String FILE_NAME = "op.txt";

    public String optionsUrl = "";
    public ArrayList<OperatorType> operatorTypes = new ArrayList<OperatorType>();
    public ArrayList<String> typeNames = new ArrayList<String>();
    private final Context context;

    public OperatorRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public void reset() {
        operatorTypes.clear();
        typeNames.clear();
    }

    /** Downloads the default recharge options into op.txt. */
    public void fetchDefault() throws IOException {
        save(download(AppConfig.baseUrl + "/recharge/getrechargeoptions.json"));
    }

    /** Downloads the recharge options from optionsUrl into op.txt. */
    public void fetchRemote() throws IOException {
        save(download(optionsUrl));
    }

    public void loadLocal() {
        load(context);
    }

    public void load() {
        load(context);
    }

    /** Reads op.txt; without it (or with a broken one) the catalogue stays empty. */
    public void load(Context context) {
        reset();
        try {
            JSONArray types = new JSONArray(read(new File(context.getFilesDir(), FILE_NAME)));
            for (int i = 0; i < types.length(); i++) {
                JSONObject type = types.getJSONObject(i);
                JSONArray list = type.getJSONArray("operators");
                ArrayList<Operator> operators = new ArrayList<Operator>();
                for (int j = 0; j < list.length(); j++) {
                    operators.add(new Operator(list.getJSONObject(j)));
                }
                operatorTypes.add(new OperatorType(type.getString("name"), operators));
                typeNames.add(type.getString("name"));
            }
        } catch (Exception e) {
            Log.i("OperatorRepository", "load Error: " + e.toString());
        }
    }

    public OperatorType findType(String type) {
        for (OperatorType operatorType : operatorTypes) {
            if (operatorType.name.equalsIgnoreCase(type)) {
                return operatorType;
            }
        }
        return null;
    }

    /** Keeps the options only when they are a list of types, so a failed answer keeps the old file. */
    private void save(String options) throws IOException {
        try {
            new JSONArray(options);
        } catch (Exception e) {
            throw new IOException("not recharge options: " + e.getMessage());
        }
        FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME));
        try {
            out.write(options.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static String read(File file) throws IOException {
        return readAll(new FileInputStream(file));
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** A blocking GET of url's body. */
    public static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
