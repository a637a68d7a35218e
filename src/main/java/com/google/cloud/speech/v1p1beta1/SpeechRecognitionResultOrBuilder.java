package com.google.cloud.speech.v1p1beta1;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read accessors shared by SpeechRecognitionResult and its Builder. getAlternativesList() and
 * getAlternativesOrBuilderList() view the same elements, so index i in either matches
 * getAlternatives(i). With no alternatives the count is 0 and both lists are empty, so any index
 * throws IndexOutOfBoundsException.
 */
public interface SpeechRecognitionResultOrBuilder extends MessageOrBuilder {

  /**
   *
   *
   * <pre>
   * May contain one or more recognition hypotheses (up to the maximum specified
   * in `max_alternatives`).  These alternatives are ordered in terms of
   * accuracy, with the top (first) alternative being the most probable, as
   * ranked by the recognizer.
   * </pre>
   *
   * <code>repeated .google.cloud.speech.v1p1beta1.SpeechRecognitionAlternative alternatives = 1;
   * </code>
   */
  List<SpeechRecognitionAlternative> getAlternativesList();
  /**
   *
   *
   * <pre>
   * May contain one or more recognition hypotheses (up to the maximum specified
   * in `max_alternatives`).  These alternatives are ordered in terms of
   * accuracy, with the top (first) alternative being the most probable, as
   * ranked by the recognizer.
   * </pre>
   *
   * <code>repeated .google.cloud.speech.v1p1beta1.SpeechRecognitionAlternative alternatives = 1;
   * </code>
   */
  SpeechRecognitionAlternative getAlternatives(int index);
  /**
   *
   *
   * <pre>
   * May contain one or more recognition hypotheses (up to the maximum specified
   * in `max_alternatives`).  These alternatives are ordered in terms of
   * accuracy, with the top (first) alternative being the most probable, as
   * ranked by the recognizer.
   * </pre>
   *
   * <code>repeated .google.cloud.speech.v1p1beta1.SpeechRecognitionAlternative alternatives = 1;
   * </code>
   */
  int getAlternativesCount();
  /**
   *
   *
   * <pre>
   * May contain one or more recognition hypotheses (up to the maximum specified
   * in `max_alternatives`).  These alternatives are ordered in terms of
   * accuracy, with the top (first) alternative being the most probable, as
   * ranked by the recognizer.
   * </pre>
   *
   * <code>repeated .google.cloud.speech.v1p1beta1.SpeechRecognitionAlternative alternatives = 1;
   * </code>
   */
  List<? extends SpeechRecognitionAlternativeOrBuilder> getAlternativesOrBuilderList();
  /**
   *
   *
   * <pre>
   * May contain one or more recognition hypotheses (up to the maximum specified
   * in `max_alternatives`).  These alternatives are ordered in terms of
   * accuracy, with the top (first) alternative being the most probable, as
   * ranked by the recognizer.
   * </pre>
   *
   * <code>repeated .google.cloud.speech.v1p1beta1.SpeechRecognitionAlternative alternatives = 1;
   * </code>
   */
  SpeechRecognitionAlternativeOrBuilder getAlternativesOrBuilder(int index);
}
