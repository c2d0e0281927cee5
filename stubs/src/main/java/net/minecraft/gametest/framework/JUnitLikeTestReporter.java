/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.gametest.framework;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Writes a JUnit-style XML report of the finished tests to a file when the run finishes. */
public class JUnitLikeTestReporter implements TestReporter {
    private final Document document;
    private final Element suite;
    private final File file;
    public JUnitLikeTestReporter(File file) throws ParserConfigurationException {
        this.file = file;
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        suite = document.createElement("testsuite");
        document.appendChild(suite);
    }
    private Element testCase(GameTestInfo info) {
        Element e = document.createElement("testcase");
        e.setAttribute("name", info.getTestName());
        // Time here is ticks divided by 20; Minecraft's reporter records the measured run time in
        // seconds.
        e.setAttribute("time", String.valueOf(info.getTick() / 20.0));
        suite.appendChild(e);
        return e;
    }
    @Override public void onTestFailed(GameTestInfo info) {
        // Every failure becomes a failure element here; Minecraft writes failures of tests that
        // are not required as skipped.
        Element failure = document.createElement("failure");
        failure.setAttribute("message", String.valueOf(info.getError().getMessage()));
        testCase(info).appendChild(failure);
    }
    @Override public void onTestSuccess(GameTestInfo info) { testCase(info); }
    @Override public void finish() {
        try { TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file)); }
        catch (Exception e) { throw new IllegalStateException("Cannot write test report " + file, e); }
    }
}
