<?xml version="1.0" encoding="utf-8"?>
<rss version="2.0">
  <channel>
    <title>Regional News Audio</title>
    <item>
      <title>Thiruvananthapuram-Regional-0645-17 Dec 2026</title>
      <author>Malayalam</author>
      <enclosure url="http://audio.newsonair.stub/stream/tvm-0645" type="audio/mpeg" />
    </item>
    <item>
      <title>Thiruvananthapuram-Regional-1230-17 Dec 2026</title>
      <author>Malayalam</author>
      <enclosure url="http://audio.newsonair.stub/stream/tvm-1230" type="audio/mpeg" />
    </item>
    <item>
      <title>Kozhikode-Regional-1820-17 Dec 2026</title>
      <author>Malayalam Regional</author>
      <enclosure url="http://audio.newsonair.stub/stream/kkd-1820" type="audio/mpeg" />
    </item>
    <item>
      <title>Kannur Regional Bulletin</title>
      <author>Malayalam</author>
      <enclosure url="http://audio.newsonair.stub/stream/kannur" type="audio/mpeg" />
    </item>
    <item>
      <title>Chennai-Regional-0645-17 Dec 2026</title>
      <author>Tamil</author>
      <enclosure url="http://audio.newsonair.stub/stream/chennai-0645" type="audio/mpeg" />
    </item>
    <item>
      <title>Bengaluru-Regional-1230-17 Dec 2026</title>
      <author>Kannada</author>
      <enclosure url="http://audio.newsonair.stub/stream/bengaluru-1230" type="audio/mpeg" />
    </item>
  </channel>
</rss>
