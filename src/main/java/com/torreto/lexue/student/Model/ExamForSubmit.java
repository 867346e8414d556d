package com.torreto.lexue.student.Model;

/**
 * Filled by Gson from the exam detail reply, which nobody reads afterwards. Has no fields,
 * so any reply object parses.
 */
public class ExamForSubmit {
}
