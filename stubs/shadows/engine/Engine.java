package engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game engine's shared library (not here): the shadows beside this class take
 * the place of every native method and record each call with its arguments, in order, e.g.
 * setPackageName("tarzan.kong.legend") or keyPress(-2).
 */
public class Engine {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++)
            call.append(i > 0 ? ", " : "").append(format(args[i]));
        calls.add(call.append(')').toString());
    }

    private static String format(Object arg) {
        if (arg instanceof String)
            return "\"" + arg + "\"";
        if (arg instanceof Object[]) {
            StringBuilder list = new StringBuilder("[");
            for (Object o : (Object[]) arg)
                list.append(list.length() > 1 ? ", " : "").append(format(o));
            return list.append(']').toString();
        }
        return String.valueOf(arg);
    }
}
