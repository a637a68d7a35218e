/*
 * Background WorkManager job that uploads stored log entries. It reads the URL, authorization
 * value and retention days from the work input. It then scans the files under _monitoringLog in
 * descending name order, decrypts each with AES256, and keeps up to ten entries whose LOGTIME lies
 * between the retention cutoff and now. Other files are deleted during the scan, and the kept
 * entries are flattened to single lines and POSTed as NDJSON over HTTPS. Kept files are deleted,
 * and the send time is saved and passed to Logger, only after the response body has been read.
 */
package com.zalvovan.logger

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

public class SendLogWorker(val context: Context, params: WorkerParameters) : Worker(context, params) {
    val params: WorkerParameters = params
    /**
     * Any earlier connection held here is disconnected before a new one is opened.
     */
    private var urlConnection: HttpURLConnection? = null


    override fun doWork(): Result {
        Log.d("#####", "worker execute ! : $params")
        sendLog(params)
        return Result.success()
    }

    private fun sendLog(params: WorkerParameters) {
        // Without a URL or authorization value, the method returns before any file is read or
        // deleted.
        val url = params.inputData.getString(LogConst.KEY_URL) ?: return
        val authenticate = params.inputData.getString(LogConst.KEY_AUTHENTICATE) ?: return
        // Falls back to the configured validationDay when the input has no value.
        val validationDay = params.inputData.getInt(LogConst.KEY_VALIDATEDAY, Logger.config.validationDay)
        val baseFile = File(context.filesDir, "_monitoringLog")
        if(!baseFile.exists()) {
            return
        }
        val maxCount = 10
        val logs = ArrayList<String>()
        val sentFiles = ArrayList<File>()
        val currentTime = System.currentTimeMillis()
        // The cutoff is midnight validationDay days back; with 7, entries logged since midnight
        // seven days ago are kept.
        val validationDate = LoggerUtil.calculateDateAddingDate(context, System.currentTimeMillis(), -validationDay)
        // Once ten entries are collected the loop stops, and the remaining files are left
        // untouched for a later run.
        baseFile.listFiles().sortedDescending().run {
            for(i in 0 until this.size) {
                if(logs.size >= maxCount ) {
                    break
                }
                val file = this.get(i)
                try {
                    val logData = AES256.decode(file.readText())
                    if(logData != null && logData.length > 0){
                        val json = JSONObject(logData)
                        val logTime = json.getLong(LogConst.LOGTIME)
                        // Entries stamped before the cutoff or at or after now are rejected, so
                        // their files are deleted below.
                        if(validationDate <= logTime && currentTime > logTime) {
                            // Real newlines become spaces and the TEMP_NEWLINE marker becomes a
                            // literal backslash-n, so each entry fits on one NDJSON line.
                            val trimData = logData
                                .replace("\n", " ")
                                .replace("\r", "")
                                .replace(LogConst.TEMP_NEWLINE, "\\n")
                            logs.add(trimData)
                            sentFiles.add(file)
                        } else {
                            print("NML expired. delete it.")
                        }
                    }else{
                        print("NML expired. delete it.")
                    }
                }catch (e:Exception){}
                // Expired, empty or unreadable files are deleted now; files to be sent are
                // deleted only after the server response has been read.
                if(!sentFiles.contains(file)) {
                    file.delete()
                }
            }
        }
        // When no valid entries are found, no request is made.
        if(logs.size < 1){
            return
        }

        urlConnection?.disconnect()
        // The URL must be https, because the connection is cast to HttpsURLConnection.
        urlConnection = (URL(url).openConnection() as HttpsURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Authorization", authenticate)
            setRequestProperty("Content-Type", "application/ndjson")
            doOutput = true
            doInput = true
        }

        val osw = OutputStreamWriter(urlConnection?.getOutputStream())
        // The entries are joined with newlines, one JSON object per line.
        osw.write(logs.joinToString("\n"))
        osw.flush()
        osw.close()

        urlConnection?.outputStream?.flush()
        urlConnection?.outputStream?.close()

        println("URL : $url")
        println("Response Code : ${urlConnection?.responseCode}")

        // Reading inputStream throws for error status codes, so the kept files are deleted and the
        // time recorded only after a successful response.
        BufferedReader(InputStreamReader(urlConnection?.inputStream)).use {
            val response = StringBuffer()

            var inputLine = it.readLine()
            while (inputLine != null) {
                response.append(inputLine)
                inputLine = it.readLine()
            }
            it.close()

            println("Response : $response")
            sentFiles.forEach { f -> f.delete() }

            val sharedPreferences = context.getSharedPreferences(LogConst.PREF_NAME, Context.MODE_PRIVATE)
            val lastTime = System.currentTimeMillis()
            // The inner block stages the timestamp, and the trailing apply() commits it
            // asynchronously.
            sharedPreferences.edit().apply() {
                putLong(LogConst.PREF_KEY_LASTTIME, lastTime)
            }.apply()
            Logger.updateSendLogTime(lastTime)
        }
    }
}
