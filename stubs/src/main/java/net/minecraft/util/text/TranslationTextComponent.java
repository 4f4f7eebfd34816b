// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.util.text;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text looked up by key in every assets/NAMESPACE/lang/en_us.json on the classpath, with %s and %n$s
 * filled from the arguments. An unknown key shows as the key itself.
 */
public class TranslationTextComponent extends TextComponent {
    /**
     * Only en_us files found on the classpath are read, whereas Minecraft looks keys up in the
     * language currently chosen in the game.
     */
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static Map<String, String> language;

    private final String key;
    private final Object[] args;

    public TranslationTextComponent(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        String format = language().getOrDefault(key, key);
        Matcher m = ARG.matcher(format);
        StringBuffer out = new StringBuffer();
        int next = 0;
        while (m.find()) {
            String replacement;
            if (m.group(2).equals("%")) {
                replacement = "%";
            } else {
                // Any letter conversion, %d included, is filled like %s, and an index out of range
                // gives an empty string; Minecraft accepts only %s and %n$s and treats other forms
                // or a missing argument as a format error.
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = index >= 0 && index < args.length ? args[index] : "";
                replacement = arg instanceof ITextComponent ? ((ITextComponent) arg).getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            try {
                Enumeration<URL> roots = TranslationTextComponent.class.getClassLoader().getResources("assets");
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    if (root.getProtocol().equals("jar")) {
                        JarURLConnection jar = (JarURLConnection) root.openConnection();
                        for (JarEntry entry : java.util.Collections.list(jar.getJarFile().entries())) {
                            if (LANG_FILE.matcher(entry.getName()).matches()) {
                                load(jar.getJarFile().getInputStream(entry));
                            }
                        }
                    } else if (root.getProtocol().equals("file")) {
                        File[] namespaces = new File(root.toURI()).listFiles();
                        for (File namespace : namespaces == null ? new File[0] : namespaces) {
                            File file = new File(namespace, "lang/en_us.json");
                            if (file.isFile()) {
                                load(file.toURI().toURL().openStream());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("[game] language files could not be read: " + e);
            }
        }
        return language;
    }

    private static void load(InputStream in) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Map<String, String> entries = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
            if (entries != null) {
                language.putAll(entries);
            }
        }
    }
}
