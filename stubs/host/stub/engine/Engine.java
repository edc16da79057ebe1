/*
 * Stand-in for the native game engine, the C++ library behind every native and external method of
 * the app. It is not the engine and holds no game logic: the shadows beside it route each native
 * call here, where it is kept in order (class, method, arguments) for a run to read, and a native
 * that returns something answers with a plain setting that a run can change.
 */
package stub.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Engine {

    /** One native call as the engine received it. */
    public static final class Call {
        public final String owner;
        public final String method;
        public final List<Object> args;

        Call(String owner, String method, Object[] args) {
            this.owner = owner;
            this.method = method;
            this.args = Arrays.asList(args);
        }

        public Object arg(int i) {
            return args.get(i);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(owner).append('.').append(method).append('(');
            for (int i = 0; i < args.size(); i++) {
                Object a = args.get(i);
                sb.append(i == 0 ? "" : ", ").append(a instanceof Object[] ? Arrays.deepToString((Object[]) a) : a);
            }
            return sb.append(')').toString();
        }
    }

    private static final List<Call> calls = new ArrayList<>();
    private static final Map<String, Object> answers = new ConcurrentHashMap<>();

    private Engine() {}

    /** Keeps the call and gives the answer set for the method, else the fallback. */
    @SuppressWarnings("unchecked")
    public static <T> T ask(String owner, String method, T fallback, Object... args) {
        synchronized (calls) {
            calls.add(new Call(owner, method, args));
        }
        Object answer = answers.get(method);
        return answer != null ? (T) answer : fallback;
    }

    public static void call(String owner, String method, Object... args) {
        ask(owner, method, null, args);
    }

    /** Sets what the native method of this name answers from now on. */
    public static void answer(String method, Object value) {
        answers.put(method, value);
    }

    public static List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static List<Call> calls(String method) {
        List<Call> found = new ArrayList<>();
        for (Call c : calls()) {
            if (c.method.equals(method)) found.add(c);
        }
        return found;
    }

    public static Call last(String method) {
        List<Call> found = calls(method);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public static void reset() {
        synchronized (calls) {
            calls.clear();
        }
        answers.clear();
    }
}
