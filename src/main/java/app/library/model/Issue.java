/*
 * Loads an issue, made up of its metadata and an ordered list of content sections, from a JSON
 * file or stream. It walks the top-level object with a streaming JsonReader and hands each "meta"
 * value and each "sections" element to Gson. The query methods then scan the sections list by name
 * and by type.
 */
package app.library.model;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

public class Issue implements Serializable {

    public Metadata meta;
    public ArrayList<ContentSection> sections = new ArrayList<>();

    /**
     * When the file cannot be opened, this prints the stack trace and returns null. Otherwise it
     * returns whatever fromStream gives.
     */
    public static Issue loadFromFile(String jsonFilePath){
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(jsonFilePath);
            return fromStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Issue fromStream(InputStream inputStream) {
        // Any exception while reading or parsing ends in a null result instead of a partly filled
        // issue.
        try {

            Issue issue = new Issue();
            Gson gson = new Gson();
            JsonReader jReader = new JsonReader(new InputStreamReader(
                    inputStream));

            jReader.beginObject();

            while (jReader.hasNext()) {
                String field = jReader.nextName();
                // Top-level keys match regardless of case, and any other key is skipped whole, so
                // unknown fields do not break the parse.
                if (field.equalsIgnoreCase("meta")) {
                    issue.meta = gson.fromJson(jReader, Metadata.class);
                } else if (field.equalsIgnoreCase("sections")) {
                    jReader.beginArray();
                    while (jReader.hasNext()) {
                        ContentSection section = gson.fromJson(jReader,
                                ContentSection.class);

                        // A "hero" section is added twice: first the parsed object with its cover,
                        // hero and media, then a copy that keeps only type, name, title, subtitle
                        // and layout. One JSON entry therefore yields two adjacent list entries.
                        if (section.layout != null
                                && section.layout.equalsIgnoreCase("hero")) {
                            issue.sections.add(section);
                            section = new ContentSection(section.type,
                                    section.name, section.title,
                                    section.subtitle, section.layout);
                        }
                        issue.sections.add(section);
                    }
                    jReader.endArray();
                } else {
                    jReader.skipValue();
                }
            }
            jReader.endObject();
            jReader.close();

            return issue;
        } catch (Exception e) {
            // any read or parse failure yields null
        }
        return null;
    }

    /**
     * Returns the first index whose name matches regardless of case, or -1 when none does. Every
     * section's name must be non-null.
     */
    public int indexOfSection(String sectionName) {
        for (int i = 0; i < sections.size(); i++) {
            ContentSection section = sections.get(i);

            if (section.name.equalsIgnoreCase(sectionName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike isPublic, this compares type case-sensitively, so "Public" is not counted. A hero
     * entry counts twice because it appears twice in the list.
     */
    public int countPublicSections() {

        int index = 0;
        for (int i = 0; i < sections.size(); i++) {
            ContentSection section = sections.get(i);

            if (section.type.equals(ContentSection.TYPE_PUBLIC)) {
                index++;
            }
        }

        return index;
    }

    public boolean hasPrivateSection() {
        for (ContentSection section : sections) {
            if (section.type.equalsIgnoreCase(ContentSection.TYPE_PRIVATE))
                return true;
        }
        return false;
    }
}
