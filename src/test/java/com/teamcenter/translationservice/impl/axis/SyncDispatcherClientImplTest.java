/*
 * Posts SOAP envelopes to the AxisDispatcherClient web service that a TranslationTaskManager
 * starts on Axis.Port, and checks the boolean that the synchronous submit returns. One manager and
 * one home, set up once in @BeforeAll, serve both tests, so the tests use different task ids.
 */
package com.teamcenter.translationservice.impl.axis;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamcenter.translationservice.TestHome;
import com.teamcenter.translationservice.impl.TranslationTaskManager;
import com.teamcenter.translationservice.test.TestEventHandlerImpl;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The synchronous submit, called over SOAP on the web service that the task manager starts */
class SyncDispatcherClientImplTest
{
    @TempDir
    static File dir;

    static TestHome home;
    static int port;

    @BeforeAll
    static void startManager() throws Exception
    {
        // The free port is closed again so that the manager's web service can bind to it.
        try (ServerSocket zSocket = new ServerSocket(0))
        {
            port = zSocket.getLocalPort();
        }
        // 500 ms keeps each synchronous call short.
        home = new TestHome(dir, "Axis.Port", String.valueOf(port), "TranslationServer.Delay", "500");
        new TranslationTaskManager(home.props, home.home.getPath(), "DC", new TestEventHandlerImpl(), null, true);
    }

    static String submit(String scTaskXml) throws Exception
    {
        String scEnvelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                "xmlns:ns=\"http://axis.impl.translationservice.teamcenter.com\"><soapenv:Body><ns:submit>" +
                "<scTaskString><![CDATA[" + scTaskXml + "]]></scTaskString></ns:submit></soapenv:Body></soapenv:Envelope>";
        HttpRequest zRequest = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/axis2/services/AxisDispatcherClient"))
                .header("Content-Type", "text/xml; charset=UTF-8").header("SOAPAction", "\"urn:submit\"")
                .timeout(Duration.ofSeconds(30)).POST(HttpRequest.BodyPublishers.ofString(scEnvelope)).build();
        return HttpClient.newHttpClient().send(zRequest, HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void aTaskWhoseRootFileIsThereAnswersTrueWhenDone() throws Exception
    {
        String scAnswer = submit(home.taskXml("s1", "tojt", "gear.prt"));
        assertTrue(scAnswer.contains("<return>true</return>"), scAnswer);
    }

    @Test
    void aTaskWithoutSrcdirGetsItsFolderAndAnswersFalseWithoutItsRootFile() throws Exception
    {
        // With the srcdir attribute removed, the service creates Staging.Dir/s2 itself and writes
        // s2.xml there.
        String scXml = home.taskXml("s2", "tojt", "gear.prt").replaceFirst(" srcdir=\"[^\"]*\"", "");
        new File(home.srcDir("s2"), "gear.prt").delete();
        // gear.prt and its folder are deleted, so the root file is missing and submit answers
        // false.
        home.srcDir("s2").delete();

        String scAnswer = submit(scXml);
        assertTrue(scAnswer.contains("<return>false</return>"), scAnswer);
        assertTrue(new File(home.srcDir("s2"), "s2.xml").isFile());
    }
}
