/*
 * MyAnswerDialog calls Delete on its delete tap and Callcontent with the edited text.
 */
package com.lorlania.moneypulse.callback;

public interface DelectAndMofiny {
    void Delete();
    void  Callcontent(String  content);
}
