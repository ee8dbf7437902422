/*
 * A ready flag that one thread sets and another polls without locking.
 */
package com.alnetia.tf;

/**
 * Set once on one thread (the GL thread) and polled on another (the UI thread).
 */
public class BusyPollFlag
{
   /**
    * volatile, so a write on the GL thread is seen by the UI thread's next read. Only mark()
    * writes it, and it never goes back to false.
    */
   private volatile boolean ready_ = false;

   public void mark() { ready_ = true; }
   public boolean is_ready() { return ready_; }
}
