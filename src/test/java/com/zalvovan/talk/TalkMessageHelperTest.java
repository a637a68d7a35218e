/*
 * Each test builds a fresh TalkMessageHelper on the Robolectric application, with a listener that
 * puts every callback's answer into one blocking queue. next() takes the answers in arrival order,
 * waiting up to 10 seconds for each. Each store call is followed by exactly one next() before the
 * following call, so one call's answer is never read as another's. Insert callbacks queue the
 * reported index as a Long. Read callbacks queue the whole result map, and search callbacks queue
 * only the message list.
 */
package com.zalvovan.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zalvovan.Result;
import com.zalvovan.Talk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The talk message store (SQLite with a full-text table per room), used as its caller uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkMessageHelperTest {
    private TalkMessageHelper helper;
    /**
     * One queue is shared by all five callbacks, so the order of calls alone tells which answer is
     * which.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        helper = new TalkMessageHelper(RuntimeEnvironment.getApplication());
        helper.setTalkMessageListener(new TalkMessageHelper.TalkMessageListener() {
            @Override
            public void onInsertMessage(long lastIndex) {
                results.add(lastIndex);
            }

            @Override
            public void onReadMessage(Map<String, Object> result) {
                results.add(result);
            }

            @Override
            public void onSearchMessage(Map<String, Object> result, List<Talk.TalkMessage> talkMessageList, long sequence) {
                results.add(talkMessageList);
            }

            @Override
            public void onInsertNoticeMessage(long lastIndex) {
                results.add(lastIndex);
            }

            @Override
            public void onReadNoticeMessage(Map<String, Object> result) {
                results.add(result);
            }
        });
    }

    /**
     * A null from poll means no callback arrived within 10 seconds; that fails with a message
     * instead of hanging the test.
     */
    private Object next() throws InterruptedException {
        Object result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer from the store", result);
        return result;
    }

    /**
     * A room is identified here by its tag alone, so different tags keep separate message sets.
     */
    private static Talk.TalkRoomID room(String roomTag) {
        Talk.TalkRoomID roomID = new Talk.TalkRoomID();
        roomID.setRoomTag(roomTag);
        return roomID;
    }

    /**
     * Fields are derived from the index so read-back can be checked: index 1 gives player "P1",
     * character "C1" and origin payload "origin " plus the payload.
     */
    private static Talk.TalkMessage message(long index, String payload) {
        Talk.TalkUser user = new Talk.TalkUser();
        user.setPlayerID("P" + index);
        user.setCharacterID("C" + index);
        Talk.TalkMessage message = new Talk.TalkMessage();
        message.setTalkUser(user);
        message.setIndex(index);
        message.setPayload(payload);
        message.setTimestamp(System.currentTimeMillis());
        message.setOriginPayload("origin " + payload);
        return message;
    }

    private static List<Long> indexes(List<Talk.TalkMessage> messages) {
        List<Long> indexes = new ArrayList<>();
        for (Talk.TalkMessage message : messages) {
            indexes.add(message.getIndex());
        }
        return indexes;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void messagesWrittenAreReadBackInOrderAndFoundByKeyword() throws Exception {
        // Messages are handed in out of index order (3, 1, 2) to show that reads sort by index.
        helper.insertMessage(room("lobby"), Arrays.asList(
                message(3, "hello again"), message(1, "hello world"), message(2, "good morning")));
        // the index of the last message handed in
        assertEquals(2L, next());

        // Reading 3 messages from index 1 returns indexes 1, 2 and 3 in ascending order, whatever
        // the insert order was.
        helper.readMessage(room("lobby"), 1, 3, true, true, true, 7);
        Map<String, Object> read = (Map<String, Object>) next();
        assertEquals(0, ((Result) read.get("result")).getCode());
        List<Talk.TalkMessage> messages = (List<Talk.TalkMessage>) read.get("talkMessageList");
        assertEquals(Arrays.asList(1L, 2L, 3L), indexes(messages));
        assertEquals("hello world", messages.get(0).getPayload());
        assertEquals("P1", messages.get(0).getUser().getPlayerID());
        assertEquals("origin hello world", messages.get(0).getOriginPayload());

        // "hello" matches messages 3 and 1, which come back as 3 before 1.
        helper.searchMessage(room("lobby"), "hello", 0, 10, false, true, 8);
        assertEquals(Arrays.asList(3L, 1L), indexes((List<Talk.TalkMessage>) next()));

        // "morn" finds "good morning", so a keyword matches the start of a word.
        helper.searchMessage(room("lobby"), "morn", 0, 10, true, true, 9);
        assertEquals(Arrays.asList(2L), indexes((List<Talk.TalkMessage>) next()));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aResentMessageIsFoundByItsNewWordsOnlyAndABadKeywordStillAnswers() throws Exception {
        // A message stored under index 5 in room "party" is written again below under the same
        // index.
        helper.insertMessage(room("party"), Arrays.asList(message(5, "apple pie")));
        assertEquals(5L, next());
        // the same index again with another text; a null at the end of the list is skipped
        helper.insertMessage(room("party"), Arrays.asList(message(5, "banana split"), null));
        assertEquals(5L, next());

        // After the resend, the old text's words no longer find index 5; only the new text's words
        // do.
        helper.searchMessage(room("party"), "apple", 0, 10, false, true, 1);
        assertEquals(new ArrayList<Long>(), indexes((List<Talk.TalkMessage>) next()));
        helper.searchMessage(room("party"), "banana", 0, 10, false, true, 2);
        assertEquals(Arrays.asList(5L), indexes((List<Talk.TalkMessage>) next()));

        // an unbalanced quote is not a valid full-text query: an empty list, not silence
        helper.searchMessage(room("party"), "\"banana", 0, 10, false, true, 3);
        assertEquals(new ArrayList<Long>(), indexes((List<Talk.TalkMessage>) next()));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aRangeWithMissingMessagesAsksForTheMissingPart() throws Exception {
        helper.insertMessage(room("guild"), Arrays.asList(message(10, "a"), message(11, "b"), message(12, "c")));
        // Consumes the insert's answer so that the next answer taken is the read's.
        next();

        // 10..14 asked, 10..12 held: 13 and 14 must be fetched.
        helper.readMessage(room("guild"), 10, 5, true, false, true, 1);
        // The gap answer carries changeIndex as a Long and changeCount as an Integer, as the boxed
        // values in the assertions require.
        Map<String, Object> forward = (Map<String, Object>) next();
        assertEquals(65538, ((Result) forward.get("result")).getCode());
        assertEquals(13L, forward.get("changeIndex"));
        assertEquals(2, forward.get("changeCount"));

        // 8..12 asked backward, 10..12 held: 8 and 9 must be fetched, from 9 down.
        helper.readMessage(room("guild"), 12, 5, false, false, true, 2);
        Map<String, Object> backward = (Map<String, Object>) next();
        assertEquals(9L, backward.get("changeIndex"));
        assertEquals(2, backward.get("changeCount"));

        // A room with nothing stored answers with the same code as a partly held range.
        helper.readMessage(room("nowhere"), 1, 1, true, false, false, 3);
        assertEquals(65538, ((Result) ((Map<String, Object>) next()).get("result")).getCode());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void noticesAreKeptPerSelectedPlayerAndCharacter() throws Exception {
        // Notices are stored under player, character and the third argument; P1/C1 gets two of
        // them.
        helper.insertNoticeMessage("P1", "C1", 1, Arrays.asList(message(1, "for one"), message(2, "for one too")));
        assertEquals(2L, next());
        // A null character is accepted, and P2's notice is read back below with the same null.
        helper.insertNoticeMessage("P2", null, 1, Arrays.asList(message(1, "for two")));
        next();

        // Only P1/C1's two notices come back; P2's single notice is kept apart.
        helper.readNoticeMessage("P1", "C1", 1, 1, 10, true, false, 4);
        List<Talk.TalkMessage> one = (List<Talk.TalkMessage>) ((Map<String, Object>) next()).get("talkMessageList");
        assertEquals(Arrays.asList(1L, 2L), indexes(one));

        helper.readNoticeMessage("P2", null, 1, 1, 10, true, false, 5);
        List<Talk.TalkMessage> two = (List<Talk.TalkMessage>) ((Map<String, Object>) next()).get("talkMessageList");
        assertEquals("for two", two.get(0).getPayload());
        assertEquals(1, two.size());

        // With -1 as the third argument the insert is refused, and the callback reports -1 instead
        // of an index.
        helper.insertNoticeMessage("P1", "C1", -1, Arrays.asList(message(3, "bad type")));
        assertEquals(-1L, next());
    }
}
