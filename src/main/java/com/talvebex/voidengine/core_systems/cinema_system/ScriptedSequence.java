/*
 * Declares setup, per-step processing, completion check and reset for sequences.
 */
package com.talvebex.voidengine.core_systems.cinema_system;

public interface ScriptedSequence
{
	void Init();
	void Process();
	boolean IsFinished();
	void Reset();
}
