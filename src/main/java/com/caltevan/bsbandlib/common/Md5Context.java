/*
 * Holds MD5 hashing state: a 64-byte block buffer, a running count and four chaining words.
 */
package com.caltevan.bsbandlib.common;

/*
 * Context structure for MD5
 */
class Md5Context {
    byte[] buffer = new byte[64];
    long count = 0;
    int[] state = new int[4];
    public Md5Context(){
        // These are the standard MD5 starting words, written as signed ints.
        state[0] = 1732584193;
        state[1] = -271733879;
        state[2] = -1732584194;
        state[3] = 271733878;
    }
    public Md5Context(Md5Context in){
        this();
        // Copies the elements so the two contexts share no arrays.
        for(int i = 0; i < buffer.length;++i){
            buffer[i] = in.buffer[i];
        }
        for(int i = 0; i < state.length;++i){
            state[i] = in.state[i];
        }
        count = in.count;
    }
}
