package pritalia.util.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Times named steps. A step lasts until the next step at its level or above; the marks between
 * push() and pop(), or start() and stop(), are nested one level under the current step.
 */
public class Profiler {

	/** Prints each mark as it happens. */
	public static boolean verbose;

	/** How many levels deep report() goes. */
	public static int level = Integer.MAX_VALUE;

	private static final String INDENT = "  ";

	/** A mark, or the end of a nested level when name is null. */
	private static class Step {
		final String name;
		final int depth;
		final long time = System.currentTimeMillis();

		Step(String name, int depth) {
			this.name = name;
			this.depth = depth;
		}
	}

	private static final List<Step> steps = new ArrayList<>();
	private static int depth;

	/** Forgets all steps. */
	public static synchronized void init() {
		steps.clear();
		depth = 0;
	}

	/** Starts timing nested under the current step; stop() ends it. */
	public static void start() {
		push();
	}

	/** Starts timing with a first step of that name. */
	public static void start(String name) {
		mark(name);
	}

	/** Ends the current step and begins the next one at this level. */
	public static synchronized void mark(String name) {
		steps.add(new Step(name, depth));
		if (verbose)
			Log.println("Profiler: " + INDENT.repeat(depth) + name);
	}

	public static synchronized void push() {
		depth++;
	}

	/** Ends the current nested step and returns to the level above. */
	public static synchronized void pop() {
		steps.add(new Step(null, depth));
		depth--;
	}

	/** Ends the timing begun by start(). */
	public static void stop() {
		pop();
	}

	/** Ends the timing begun by start(name) with a last step of that name. */
	public static void stop(String name) {
		mark(name);
	}

	/** Prints the steps down to level deep, each with its time when it has ended. */
	public static synchronized void report() {
		Log.heading("Profiler");
		for (int i = 0; i < steps.size(); i++) {
			Step step = steps.get(i);
			if (step.name == null || step.depth >= level)
				continue;
			String line = INDENT.repeat(step.depth) + step.name;
			for (int j = i + 1; j < steps.size(); j++) {
				if (steps.get(j).depth <= step.depth) {
					line = String.format("%-50s %6d ms", line, steps.get(j).time - step.time);
					break;
				}
			}
			Log.println(line);
		}
	}
}
